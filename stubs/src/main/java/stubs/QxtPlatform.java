// Stand-in for the Qxt (MEIP) SMS platform (not available here): Java-serialised commands over HTTP, answered with
// an exception or null and then the result. Enterprise EID, user and password as in Platform; expire() ends the sessions.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.sun.net.httpserver.HttpExchange;

public class QxtPlatform extends Platform {
    public static final String EID = "1001";
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final AtomicLong sessionIds = new AtomicLong();

    /** every session ends: the next call with one answers 601 */
    public void expire() {
        sessions.clear();
    }

    private static String decode(Object s) {
        return new String(Base64.getDecoder().decode((String) s), Charset.forName("GBK"));
    }

    @Override
    protected void serve(HttpExchange exchange) throws Exception {
        ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody());
        int cmd = in.readInt();
        List<Object> args = new ArrayList<>();
        try {
            for (; ; )
                args.add(in.readObject());
        } catch (EOFException end) {
        }
        Object result = null;
        Exception error = null;
        try {
            result = call(cmd, args);
        } catch (Exception ex) {
            error = ex;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(error);
            out.writeObject(result);
        }
        reply(exchange, 200, "application/octet-stream", bytes.toByteArray());
    }

    private Object call(int cmd, List<Object> args) throws Exception {
        switch (cmd) {
        case 2033://企业ID
            return EID.equals(decode(args.get(0))) ? new String[] { EID + "#测试企业" } : new String[0];
        case 2000://登录
            if (!EID.equals(decode(args.get(0))) || !USER.equals(decode(args.get(1))) || !PASSWORD.equals(decode(args.get(2))))
                throw new Exception("502");
            String session = "S" + sessionIds.incrementAndGet();
            sessions.add(session);
            return session;
        case 2008://强制注销
            return null;
        }
        if (!sessions.contains(args.get(0)))
            throw new Exception("601");
        switch (cmd) {
        case 2101://发送
            return send((String) args.get(2), decode(args.get(1)));
        case 2002://接收
            List<String> received = new ArrayList<>();
            for (String[] m; (m = mos.poll()) != null; )
                received.add(m[0] + "#" + m[3].replace('-', '/') + "#" + m[1] + "#" + (m[2] == null ? "" : m[2]));
            return received.isEmpty() ? null : received.toArray(new String[0]);
        case 2006://状态查询
            List<String> states = new ArrayList<>();
            for (String[] r : reports)
                if (r[0].equals(args.get(1)))
                    states.add(r[1] + "#0");
            return states.toArray(new String[0]);
        case 2013://发送失败的短信
            return new String[0];
        case 2007://注销
            sessions.remove(args.get(0));
            return null;
        default:
            throw new Exception("未知命令:" + cmd);
        }
    }
}
