// Stand-in for the FeiBi SMS platform's API (not available here): GET calls with the account in the query, XML answers.
package stubs;

import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public class FeiBiPlatform extends Platform {
    private String password = PASSWORD;

    @Override
    protected void serve(HttpExchange exchange) throws Exception {
        Map<String, String> q = form(exchange);
        String path = exchange.getRequestURI().getPath();
        String action = path + "?" + q.get("action");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><returnsms>");
        if (!USER.equals(q.get("account")) || !password.equals(q.get("password"))) {
            if (path.equals("/sms.aspx"))
                xml.append("<returnstatus>Faild</returnstatus><message>用户名或密码错误</message>");
            else
                xml.append("<errorstatus><error>1</error><remark>用户名或密码错误</remark></errorstatus>");
        } else if (action.equals("/sms.aspx?send")) {
            String id = send(q.get("mobile"), q.get("content"));
            xml.append("<returnstatus>Success</returnstatus><message>ok</message><remainpoint>").append(1000 - sent.size())
                    .append("</remainpoint><taskID>").append(id).append("</taskID><successCounts>")
                    .append(q.get("mobile").split(",").length).append("</successCounts>");
        } else if (action.equals("/sms.aspx?overage")) {
            xml.append("<returnstatus>Sucess</returnstatus><message></message><payinfo>预付费</payinfo><overage>")
                    .append(1000 - sent.size()).append("</overage><sendTotal>").append(sent.size()).append("</sendTotal>");
        } else if (action.equals("/sms.aspx?checkkeyword")) {
            xml.append("<message>").append(q.get("content").contains("非法") ? "包含非法字符：非法" : "没有包含屏蔽词").append("</message>");
        } else if (action.equals("/sms.aspx?changespwd")) {
            if (q.get("newpwd") != null && q.get("newpwd").equals(q.get("renewpwd"))) {
                password = q.get("newpwd");
                xml.append("<returnstatus>Success</returnstatus><message>ok</message>");
            } else
                xml.append("<returnstatus>Faild</returnstatus><message>两次输入的密码不一致</message>");
        } else if (action.equals("/statusApi.aspx?query")) {
            for (String[] r; (r = reports.poll()) != null; ) {
                String error = errors.get(r[1]);
                xml.append("<statusbox><mobile>").append(r[1]).append("</mobile><taskid>").append(r[0]).append("</taskid><status>")
                        .append(error == null ? "10" : "20").append("</status><receivetime>").append(r[2])
                        .append("</receivetime><errorcode>").append(error == null ? "DELIVRD" : error).append("</errorcode></statusbox>");
            }
        } else if (action.equals("/callApi.aspx?query")) {
            for (String[] m; (m = mos.poll()) != null; )
                xml.append("<callbox><mobile>").append(m[0]).append("</mobile><taskid>").append(m[2] == null ? "" : m[2])
                        .append("</taskid><content>").append(xml(m[1])).append("</content><receivetime>").append(m[3]).append("</receivetime></callbox>");
        } else {
            xml.append("<returnstatus>Faild</returnstatus><message>未知接口</message>");
        }
        reply(exchange, "text/xml", xml.append("</returnsms>").toString());
    }
}
