// Stand-in for the Yyx SMS platform's JSON-RPC API (not available here): methods send, report and upmsg, each
// signed with sign = md5(seqid + md5(password)).
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import net.galnenia.commons.security.SecurityUtils;

public class YyxPlatform extends Platform {
    @Override
    protected void serve(HttpExchange exchange) throws Exception {
        JsonNode request = JSON.readTree(exchange.getRequestBody());
        JsonNode params = request.path("params");
        ObjectNode answer = JSON.createObjectNode();
        answer.set("id", request.get("id"));
        String method = request.path("method").asText();
        ArrayNode result = JSON.createArrayNode();
        if (!USER.equals(params.path("userid").asText())
                || !SecurityUtils.md5(params.path("seqid").asText() + SecurityUtils.md5(PASSWORD)).equals(params.path("sign").asText())) {
            answer.putObject("error").put("code", 1).put("message", "签名错误");
        } else if (method.equals("send")) {
            for (JsonNode submit : params.path("submit")) {
                String phone = submit.path("phone").asText();
                result.addObject().put("phone", phone).put("msgid", send(phone, submit.path("content").asText())).put("status", 0).put("desc", "成功");
            }
            answer.set("result", result);
        } else if (method.equals("report")) {
            for (String[] r; (r = reports.poll()) != null; )
                result.addObject().put("msgid", r[0]).put("phone", r[1]).put("status", "DELIVRD").put("recvtime", r[2]);
            answer.set("result", result);
        } else if (method.equals("upmsg")) {
            for (String[] m; (m = mos.poll()) != null; )
                result.addObject().put("phone", m[0]).put("content", m[1]).put("extno", m[2]).put("motime", m[3]);
            answer.set("result", result);
        } else {
            answer.putObject("error").put("code", 2).put("message", "未知方法:" + method);
        }
        reply(exchange, "application/json", JSON.writeValueAsString(answer));
    }
}
