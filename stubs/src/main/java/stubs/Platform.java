// Stand-in platform base (the SMS platforms cannot be had here): keeps what was sent under ids it makes, a delivery
// report for each number sent, and the Mo handed to it, until a client polls them.
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public abstract class Platform implements HttpHandler {
    public static final String USER = "test";
    public static final String PASSWORD = "secret";
    protected static final ObjectMapper JSON = new ObjectMapper();
    private final AtomicLong ids = new AtomicLong(1000);
    /** what was sent: id, numbers, content */
    public final List<String[]> sent = new CopyOnWriteArrayList<>();
    /** numbers whose delivery fails, with the error code reported for them */
    public final Map<String, String> errors = new ConcurrentHashMap<>();
    /** reports due: id, number, time */
    protected final Queue<String[]> reports = new ConcurrentLinkedQueue<>();
    /** messages from phones due: phone, content, serial, time */
    protected final Queue<String[]> mos = new ConcurrentLinkedQueue<>();

    /** a message from a phone, to the number with the given serial (extension) */
    public void mo(String phone, String content, String serial) {
        mos.add(new String[] { phone, content, serial, now() });
    }

    protected String send(String numbers, String content) {
        String id = String.valueOf(ids.incrementAndGet());
        sent.add(new String[] { id, numbers, content });
        for (String number : numbers.split(","))
            reports.add(new String[] { id, number, now() });
        return id;
    }

    /** text escaped for XML */
    protected static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    protected static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    protected abstract void serve(HttpExchange exchange) throws Exception;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            serve(exchange);
        } catch (Exception ex) {
            ex.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** the query and the url-encoded body */
    protected static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String s : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = s.indexOf('=');
            if (i > 0)
                form.put(URLDecoder.decode(s.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(s.substring(i + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    protected static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    protected static void reply(HttpExchange exchange, String contentType, String body) throws IOException {
        reply(exchange, 200, contentType + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
