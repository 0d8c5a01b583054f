// Stand-in for the HB SOAP SMS platform: the class Axis calls, handing each call on to HbSoapStandIn. Axis 1.4 reads
// its bytecode for the parameter names and knows no invokedynamic, so it holds no lambda or string concatenation.
package stubs;

import net.galnenia.sms.hbwebservice.BUI;
import net.galnenia.sms.hbwebservice.CII;
import net.galnenia.sms.hbwebservice.CTCapResult;
import net.galnenia.sms.hbwebservice.SMSPayload;
import net.galnenia.sms.hbwebservice.SMSResult;
import net.galnenia.sms.hbwebservice.SMSResultAggre;
import net.galnenia.sms.hbwebservice.SMSReturnResult;
import net.galnenia.sms.hbwebservice.SMSServicePortType;

public class HbSoapService implements SMSServicePortType {
    @Override
    public SMSReturnResult queryReturnReceipt(CII zhxx, String sessionId, String smsNumber) {
        return HbSoapStandIn.queryReturnReceipt(zhxx, sessionId, smsNumber);
    }

    @Override
    public SMSResultAggre queryReturnReceiptAggre(CII zhxx, String operationId) {
        return HbSoapStandIn.queryReturnReceiptAggre(zhxx, operationId);
    }

    @Override
    public CTCapResult sendSMS(CII zhxx, BUI yhxx, SMSPayload smsPayload) {
        return HbSoapStandIn.sendSMS(zhxx, yhxx, smsPayload);
    }

    @Override
    public SMSResult checkReceivedSMS(CII zhxx, String operationId) {
        return HbSoapStandIn.checkReceivedSMS(zhxx, operationId);
    }
}
