// Starts the stand-in peers for a run. Settings (system properties): sgip.port (8801), sgip.receiveHost (localhost),
// sgip.receivePort (8802), smgp.port (8891), http.port (8080), hb.port (8081), mas.pushUrl (where the MAS stand-in pushes, a MasServlet's URL). Lines on standard input hand messages from phones to them:
//   sgip LOGINNAME PHONE SPNUMBER TEXT
//   smgp CLIENTID PHONE SPNUMBER TEXT   (for sgip and smgp, a TEXT too long for one SMS goes as UDH parts)
//   hb ACCOUNT PHONE RECEIVER TEXT   (RECEIVER the client's sp number plus an extension)
//   PLATFORM PHONE SERIAL TEXT      (PLATFORM one of HttpStandIn's platforms, SERIAL - for none)
package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.galnenia.sms.SmsUtils;
import net.galnenia.sms.sgip.Deliver;

public class StandIns {
    public static void main(String[] args) throws Exception {
        SgipGateway sgip = new SgipGateway(Integer.getInteger("sgip.port", 8801),
                System.getProperty("sgip.receiveHost", "localhost"), Integer.getInteger("sgip.receivePort", 8802));
        sgip.start();
        System.out.println("SGIP gateway on port " + sgip.getPort());
        SmgpGateway smgp = new SmgpGateway(Integer.getInteger("smgp.port", 8891));
        smgp.start();
        System.out.println("SMGP gateway on port " + smgp.getPort());
        HttpStandIn http = new HttpStandIn(Integer.getInteger("http.port", 8080));
        http.mas.pushUrl = System.getProperty("mas.pushUrl", "http://localhost:8090/mas");
        System.out.println("HTTP platforms on port " + http.getPort());
        HbSoapStandIn.start(Integer.getInteger("hb.port", 8081));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split(" ", 5);
            try {
                if (parts.length == 5 && (parts[0].equals("sgip") || parts[0].equals("smgp"))) {
                    List<byte[]> udh = SmsUtils.splitSms(parts[4], "UTF-16BE");
                    byte udhi = (byte) (udh.isEmpty() ? 0 : 1);
                    for (byte[] content : udh.isEmpty() ? List.of(parts[4].getBytes(StandardCharsets.UTF_16BE)) : udh) {
                        if (parts[0].equals("sgip")) {
                            Deliver deliver = new Deliver();
                            deliver.setUserNumber(parts[2]);
                            deliver.setSpNumber(parts[3]);
                            deliver.setMessageCoding((byte) 8);
                            deliver.setTpUdhi(udhi);
                            deliver.setMessageContent(content);
                            sgip.deliver(parts[1], deliver);
                        } else {
                            net.galnenia.sms.smgp.Deliver deliver = new net.galnenia.sms.smgp.Deliver();
                            deliver.setSrcTermID(parts[2]);
                            deliver.setDestTermID(parts[3]);
                            deliver.setMsgFormat((byte) 8);
                            deliver.setTpUdhi(udhi);
                            deliver.setMsgContent(content);
                            smgp.deliver(parts[1], deliver);
                        }
                    }
                } else if (parts.length == 5 && parts[0].equals("hb")) {
                    HbSoapStandIn.mo(parts[1], parts[2], parts[3], parts[4]);
                } else if (parts.length >= 4 && http.platform(parts[0]) != null) {
                    String text = line.trim().split(" ", 4)[3];
                    http.platform(parts[0]).mo(parts[1], text, parts[2].equals("-") ? null : parts[2]);
                } else
                    System.out.println("unknown: " + line);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
