// Stand-in HTTP server for the SMS platforms (not available here), on the JDK's com.sun.net.httpserver, on localhost.
package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

public class HttpStandIn {
    private final HttpServer server;
    public final CasPlatform cas = new CasPlatform();
    public final QxtPlatform qxt = new QxtPlatform();
    public final Qxt2Platform qxt2 = new Qxt2Platform();
    public final FeiBiPlatform feibi = new FeiBiPlatform();
    public final YyxPlatform yyx = new YyxPlatform();
    public final Yyx2Platform yyx2 = new Yyx2Platform();
    public final Mas2Platform mas2 = new Mas2Platform();
    public final TencentPlatform tencent = new TencentPlatform();
    public final MasPlatform mas = new MasPlatform();

    /** port 0 takes a free one */
    public HttpStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/CASServer/SmsAPI/", cas);
        server.createContext("/SMSservlet_4.2.1/", qxt);
        server.createContext("/SmsHttpInterface/smsService/", qxt2);
        server.createContext("/sms.aspx", feibi);
        server.createContext("/statusApi.aspx", feibi);
        server.createContext("/callApi.aspx", feibi);
        server.createContext("/sms3_api/jsonapi/", yyx);
        server.createContext("/sms/api/", yyx2);
        server.createContext("/sms/submit", mas2);
        server.createContext("/sms/tmpsubmit", mas2);
        server.createContext("/sms/report", mas2);
        server.createContext("/sms/deliver", mas2);
        server.createContext("/sms/norsubmit", mas);
        server.createContext("/", tencent);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public Platform platform(String name) {
        switch (name) {
        case "cas":
            return cas;
        case "qxt":
            return qxt;
        case "qxt2":
            return qxt2;
        case "feibi":
            return feibi;
        case "yyx":
            return yyx;
        case "yyx2":
            return yyx2;
        case "mas2":
            return mas2;
        case "tencent":
            return tencent;
        case "mas":
            return mas;
        default:
            return null;
        }
    }

    public void stop() {
        server.stop(0);
    }
}
