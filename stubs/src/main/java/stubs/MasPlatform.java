// Stand-in for China Mobile's MAS HTTP API (not available here): /sms/norsubmit takes a Base64 JSON request signed
// with its mac, then pushes a report for it, and each Mo handed to it, as JSON to pushUrl (the client's MasServlet).
package stubs;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import net.galnenia.commons.security.SecurityUtils;

public class MasPlatform extends Platform {
    /** where reports and Mo are pushed */
    public volatile String pushUrl;

    @Override
    public void mo(String phone, String content, String serial) {
        push(JSON.createObjectNode().put("mobile", phone).put("smsContent", content).put("sendTime", now()).put("addSerial", serial));
    }

    @Override
    protected void serve(HttpExchange exchange) throws Exception {
        JsonNode req = JSON.readTree(Base64.getDecoder().decode(exchange.getRequestBody().readAllBytes()));
        String[] names = { "ecName", "apId", "secretKey", "mobiles", "content", "sign", "addSerial" };
        StringBuilder signed = new StringBuilder();
        for (String name : names)
            signed.append(req.path(name).asText());
        ObjectNode answer = JSON.createObjectNode().put("success", false).put("msgGroup", "");
        if (!SecurityUtils.md5(signed.toString()).equals(req.path("mac").asText())) {
            answer.put("rspcod", "IllegalMac");
        } else if (!USER.equals(req.path("apId").asText()) || !PASSWORD.equals(req.path("secretKey").asText())) {
            answer.put("rspcod", "InvalidUsrOrPwd");
        } else {
            String mobile = req.path("mobiles").asText();
            String id = send(mobile, req.path("content").asText());
            answer.put("rspcod", "success").put("success", true).put("msgGroup", id);
            String error = errors.get(mobile);
            ObjectNode report = JSON.createObjectNode().put("reportStatus", error == null ? "CM:0000" : "UNDELIV").put("mobile", mobile)
                    .put("submitDate", now()).put("receiveDate", now()).put("errorCode", error == null ? "DELIVRD" : error).put("msgGroup", id);
            reports.clear();
            new Thread(() -> push(report)).start();
        }
        reply(exchange, "application/json", JSON.writeValueAsString(answer));
    }

    private void push(ObjectNode json) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(pushUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(JSON.writeValueAsString(json).getBytes(StandardCharsets.UTF_8));
            }
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
