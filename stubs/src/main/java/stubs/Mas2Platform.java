// Stand-in for China Mobile's MAS (cloud MAS) REST API (not available here): Base64-encoded JSON bodies, JSON answers.
package stubs;

import java.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpExchange;

public class Mas2Platform extends Platform {
    @Override
    protected void serve(HttpExchange exchange) throws Exception {
        JsonNode request = JSON.readTree(Base64.getDecoder().decode(exchange.getRequestBody().readAllBytes()));
        String path = exchange.getRequestURI().getPath();
        Object answer;
        boolean known = USER.equals(request.path("apId").asText()) && PASSWORD.equals(request.path("secretKey").asText());
        if (path.endsWith("/submit") || path.endsWith("/tmpsubmit")) {
            String content = path.endsWith("/submit") ? request.path("content").asText()
                    : "template " + request.path("templateId").asText() + ":" + request.path("params");
            answer = known ? JSON.createObjectNode().put("rspcod", "success").put("success", true)
                    .put("msgGroup", send(request.path("mobiles").asText(), content))
                    : JSON.createObjectNode().put("rspcod", "InvalidUsrOrPwd").put("success", false).put("msgGroup", "");
        } else {
            ArrayNode list = JSON.createArrayNode();
            for (String[] r; known && path.endsWith("/report") && (r = reports.poll()) != null; ) {
                String error = errors.get(r[1]);
                list.addObject().put("reportStatus", error == null ? "DELIVRD" : "UNDELIV").put("mobile", r[1]).put("submitDate", r[2])
                        .put("receiveDate", r[2]).put("errorCode", error == null ? "success" : error).put("msgGroup", r[0]);
            }
            for (String[] m; known && path.endsWith("/deliver") && (m = mos.poll()) != null; )
                list.addObject().put("mobile", m[0]).put("smsContent", m[1]).put("sendTime", m[3]).put("addSerial", m[2]);
            answer = list;
        }
        reply(exchange, "application/json", JSON.writeValueAsString(answer));
    }
}
