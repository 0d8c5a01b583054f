// Stand-in for the CAS SMS platform's HTTP API (not available here): /CASServer/SmsAPI/*.jsp with XML answers.
package stubs;

import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public class CasPlatform extends Platform {
    @Override
    protected void serve(HttpExchange exchange) throws Exception {
        Map<String, String> form = form(exchange);
        String path = exchange.getRequestURI().getPath();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        if (!USER.equals(form.get("userid")) || !PASSWORD.equals(form.get("password"))) {
            xml.append("<response return=\"-1\" info=\"用户名或密码错误\"/>");
        } else if (path.endsWith("/SendMessage.jsp")) {
            xml.append("<response return=\"0\" info=\"成功\" msgid=\"").append(send(form.get("destnumbers"), form.get("msg"))).append("\"/>");
        } else if (path.endsWith("/ReceiveReport.jsp")) {
            xml.append("<response return=\"0\">");
            for (String[] r; (r = reports.poll()) != null; ) {
                String error = errors.get(r[1]);
                xml.append("<row><msgid>").append(r[0]).append("</msgid><recvnumber>").append(r[1]).append("</recvnumber><status>")
                        .append(error == null ? "0" : error).append("</status><recvtime>").append(r[2]).append("</recvtime><info>")
                        .append(error == null ? "" : "发送失败").append("</info></row>");
            }
            xml.append("</response>");
        } else if (path.endsWith("/ReceiveMessage.jsp")) {
            xml.append("<response return=\"0\">");
            for (String[] m; (m = mos.poll()) != null; )
                xml.append("<row><sender>").append(m[0]).append("</sender><msg>").append(xml(m[1])).append("</msg><uptime>")
                        .append(m[3]).append("</uptime></row>");
            xml.append("</response>");
        } else {
            xml.append("<response return=\"-2\" info=\"未知接口\"/>");
        }
        reply(exchange, "text/xml", xml.toString());
    }
}
