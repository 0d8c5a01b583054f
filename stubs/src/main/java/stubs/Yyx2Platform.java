// Stand-in for the Yyx2 SMS platform's REST API (not available here): /sms/api/sendMessageMass, sendMessageOne,
// getReport and getUpstream, each signed with sign = md5(userName + timestamp + md5(password)). It knows the test
// account and the one Yyx2Api.main sends with.
package stubs;

import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import net.galnenia.commons.security.SecurityUtils;

public class Yyx2Platform extends Platform {
    private final Map<String, String> accounts = Map.of(USER, PASSWORD, "demo-user", "YOUR_PASSWORD");

    @Override
    protected void serve(HttpExchange exchange) throws Exception {
        JsonNode request = JSON.readTree(exchange.getRequestBody());
        String user = request.path("userName").asText();
        String path = exchange.getRequestURI().getPath();
        ObjectNode answer = JSON.createObjectNode().put("code", 0).put("message", "成功");
        ArrayNode data = JSON.createArrayNode();
        if (!accounts.containsKey(user)
                || !SecurityUtils.md5(user + request.path("timestamp").asText() + SecurityUtils.md5(accounts.get(user))).equals(request.path("sign").asText())) {
            answer.put("code", 1001).put("message", "签名错误");
        } else if (path.endsWith("/sendMessageMass")) {
            StringBuilder phones = new StringBuilder();
            for (JsonNode phone : request.path("phoneList"))
                phones.append(phones.length() == 0 ? "" : ",").append(phone.asText());
            answer.put("msgId", Long.parseLong(send(phones.toString(), request.path("content").asText()))).put("smsCount", request.path("phoneList").size());
        } else if (path.endsWith("/sendMessageOne")) {
            for (JsonNode message : request.path("messageList")) {
                String phone = message.path("phone").asText();
                data.addObject().put("phone", phone).put("msgId", Long.parseLong(send(phone, message.path("content").asText()))).put("smsCount", 1);
            }
            answer.set("data", data);
            answer.put("smsCount", data.size());
        } else if (path.endsWith("/getReport")) {
            for (String[] r; data.size() < request.path("limit").asInt(100) && (r = reports.poll()) != null; )
                data.addObject().put("msgId", Long.parseLong(r[0])).put("phone", r[1]).put("status", "DELIVRD").put("receiveTime", r[2]);
            answer.set("data", data);
        } else if (path.endsWith("/getUpstream")) {
            for (String[] m; data.size() < request.path("limit").asInt(100) && (m = mos.poll()) != null; )
                data.addObject().put("phone", m[0]).put("content", m[1]).put("extcode", m[2]).put("receiveTime", m[3]);
            answer.set("data", data);
        } else {
            answer.put("code", 1002).put("message", "未知接口");
        }
        reply(exchange, "application/json", JSON.writeValueAsString(answer));
    }
}
