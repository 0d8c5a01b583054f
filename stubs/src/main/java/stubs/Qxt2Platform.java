// Stand-in for the Qxt2 SMS platform's HTTP interface (not available here): form posts whose values are AES-encrypted
// with KEY and Base64-encoded, answered "status,message", the message encrypted when the status is 0.
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

import net.galnenia.commons.security.SecurityUtils;

public class Qxt2Platform extends Platform {
    /** the AES key, which a client gets as nodeId */
    public static final String KEY = "0123456789abcdef";

    private static String decrypt(String s) throws Exception {
        return s == null ? null : new String(SecurityUtils.aesDecrypt(Base64.getDecoder().decode(s), KEY.getBytes()), StandardCharsets.UTF_8);
    }

    private static String encrypt(String s) throws Exception {
        return Base64.getEncoder().encodeToString(SecurityUtils.aesEncrypt(s.getBytes(StandardCharsets.UTF_8), KEY.getBytes()));
    }

    @Override
    protected void serve(HttpExchange exchange) throws Exception {
        Map<String, String> form = form(exchange);
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (!USER.equals(decrypt(form.get("userid"))) || !PASSWORD.equals(decrypt(form.get("password")))) {
            answer = "-1,用户名或密码错误";
        } else if (path.endsWith("/Do-sendSms.action")) {
            String mobile = decrypt(form.get("mobile"));
            answer = "0," + encrypt(mobile.split(",").length + "," + send(mobile, decrypt(form.get("content"))));
        } else if (path.endsWith("/Do-getReport.action")) {
            List<String> rows = new ArrayList<>();
            for (String[] r; (r = reports.poll()) != null; )
                rows.add(r[0] + "," + errors.getOrDefault(r[1], "DELIVRD") + "," + r[1] + "," + r[2]);
            answer = "0," + encrypt(String.join("#", rows));
        } else if (path.endsWith("/Do-receive.action")) {
            List<String> rows = new ArrayList<>();
            for (String[] m; (m = mos.poll()) != null; )
                rows.add(m[1] + "," + m[0] + "," + (m[2] == null ? "" : m[2]) + "," + m[3]);
            answer = "0," + encrypt(String.join("#", rows));
        } else {
            answer = "-2,未知接口";
        }
        reply(exchange, "text/plain", answer);
    }
}
