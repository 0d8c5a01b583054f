// Stand-in for Tencent Cloud's SMS API (not available here): actions by X-TC-Action on "/", each request signed with
// TC3-HMAC-SHA256 for the secret id USER (secret key PASSWORD), answers as the cloud API's Response objects.
package stubs;

import java.util.Date;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import net.galnenia.commons.util.io.CacheData;
import net.galnenia.sms.tencent.TC3Authorization;

public class TencentPlatform extends Platform {
    @Override
    protected void serve(HttpExchange exchange) throws Exception {
        byte[] body = exchange.getRequestBody().readAllBytes();
        JsonNode request = JSON.readTree(body);
        ObjectNode answer = JSON.createObjectNode();
        ObjectNode response = answer.putObject("Response");
        String action = exchange.getRequestHeaders().getFirst("X-TC-Action");
        ArrayNode set = JSON.createArrayNode();
        if (!signed(exchange, body)) {
            response.putObject("Error").put("Code", "AuthFailure.SignatureFailure").put("Message", "签名验证失败");
        } else if ("SendSms".equals(action)) {
            // The first template parameter is sent as the text, TemplateId and SmsSdkAppId are
            // ignored, and each number gets Code Ok and Fee 1; the cloud API renders the template
            // with all parameters and requires those ids.
            for (JsonNode number : request.path("PhoneNumberSet"))
                set.addObject().put("SerialNo", send(number.asText(), request.path("TemplateParamSet").path(0).asText()))
                        .put("PhoneNumber", number.asText()).put("Fee", 1).put("Code", "Ok").put("Message", "send success");
            response.set("SendStatusSet", set);
        } else if ("PullSmsSendStatus".equals(action)) {
            for (String[] r; set.size() < request.path("Limit").asInt() && (r = reports.poll()) != null; ) {
                String error = errors.get(r[1]);
                set.addObject().put("UserReceiveTime", r[2]).put("PhoneNumber", r[1]).put("SerialNo", r[0])
                        .put("ReportStatus", error == null ? "SUCCESS" : "FAIL").put("Description", error == null ? "DELIVRD" : error);
            }
            response.set("PullSmsSendStatusSet", set);
        } else if ("PullSmsReplyStatus".equals(action)) {
            for (String[] m; set.size() < request.path("Limit").asInt() && (m = mos.poll()) != null; )
                set.addObject().put("ExtendCode", m[2]).put("PhoneNumber", "+86" + m[0]).put("ReplyContent", m[1]).put("ReplyTime", m[3]);
            response.set("PullSmsReplyStatusSet", set);
        } else {
            response.putObject("Error").put("Code", "InvalidAction").put("Message", "未知接口:" + action);
        }
        response.put("RequestId", UUID.randomUUID().toString());
        reply(exchange, "application/json", JSON.writeValueAsString(answer));
    }

    /** the Authorization header is the TC3-HMAC-SHA256 one for the secret id USER */
    private static boolean signed(HttpExchange exchange, byte[] body) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String timestamp = exchange.getRequestHeaders().getFirst("X-TC-Timestamp");
        if (authorization == null || timestamp == null)
            return false;
        TC3Authorization expected = new TC3Authorization();
        // The timestamp only feeds the signature here; the cloud API also rejects a timestamp more
        // than five minutes off its clock.
        expected.setTime(new Date(Long.parseLong(timestamp) * 1000));
        expected.setMethod(exchange.getRequestMethod());
        expected.setUri(exchange.getRequestURI().getPath());
        expected.addHeader("host", exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", ""));
        expected.addHeader("content-type", exchange.getRequestHeaders().getFirst("Content-Type"));
        expected.setContent(new CacheData(body));
        expected.setSecretId(USER);
        expected.setSecretKey(PASSWORD);
        return authorization.equals(expected.getAuthorization());
    }
}
