/*
 * Declares the SMS service's operations as annotated abstract methods that a ServiceCall turns
 * into a working proxy. Every operation is a POST to "/", and its X-TC-Action header picks the
 * action. @RequestBody names the JSON fields, @Return gives the response path of the result, and
 * @Fail gives where the error code and message sit. The secret id and key are not body fields;
 * TC3CallListener reads them to sign each request.
 */
package net.galnenia.sms.tencent;

import java.util.List;

import net.galnenia.nest.restful.Call;
import net.galnenia.nest.restful.Fail;
import net.galnenia.nest.restful.Header;
import net.galnenia.nest.restful.Headers;
import net.galnenia.nest.restful.HttpMethod;
import net.galnenia.nest.restful.RequestBody;
import net.galnenia.nest.restful.Return;
import net.galnenia.nest.restful.Server;

@Fail(code = "Response.Error.Code", message = "Response.Error.Message")
@Server("https://sms.tencentcloudapi.com")
@Headers({
        @Header(name = "Content-Type", value = "application/json"),
        @Header(name = "X-TC-Version", value = "2019-07-11"),
        @Header(name = "X-TC-Language", value = "zh-CN")})
public abstract class TCSmsApi {

    // TCSmsClient.login fills these from account and password, and the signing listener reads
    // them.
    private String secretId;
    private String secretKey;
    /**
     * 短信SdkAppid在短信控制台添加应用后生成的实际SdkAppid
     */
    @RequestBody("SmsSdkAppid")
    private String smsSdkAppId;

    public String getSecretId() {
        return secretId;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getSmsSdkAppId() {
        return smsSdkAppId;
    }

    // TCSmsClient.init calls this right after creating the proxy, passing the spId taken from
    // initArgs.
    public void setSmsSdkAppId(String smsSdkAppId) {
        this.smsSdkAppId = smsSdkAppId;
    }

    // TCSmsClient passes "+"-prefixed numbers and the message content as the only template
    // parameter. It sends its serial as ExtendCode, which receiveMo later reads back from replies
    // as the serial.
    @Call(method = HttpMethod.POST, path = "/")
    @Header(name = "X-TC-Action", value = "SendSms")
    @Return("Response.SendStatusSet")
    public abstract SendStatus[] sendSms(
            @RequestBody("PhoneNumberSet") String[] numbers,
            @RequestBody("TemplateID") String templateId,
            @RequestBody("Sign") String sign,
            @RequestBody("TemplateParamSet") String[] args,
            @RequestBody("ExtendCode") String extendCode);


    // Filters by one phone number within the two int times, paging with Offset and Limit.
    @Call(method = HttpMethod.POST, path = "/")
    @Header(name = "X-TC-Action", value = "PullSmsSendStatusByPhoneNumber")
    @Return("Response.PullSmsSendStatusSet")
    public abstract List<PullSmsSendStatus> pullSmsSendStatusByPhoneNumber(
            @RequestBody("SendDateTime") int sendDateTime,
            @RequestBody("EndDateTime") int endDateTime,
            @RequestBody("PhoneNumber") String phoneNumber,
            @RequestBody("Offset") int offset,
            @RequestBody("Limit") int limit);

    // Pulls up to Limit send statuses across all numbers; receiveMr asks for 50 per call.
    @Call(method = HttpMethod.POST, path = "/")
    @Header(name = "X-TC-Action", value = "PullSmsSendStatus")
    @Return("Response.PullSmsSendStatusSet")
    public abstract List<PullSmsSendStatus> pullSmsSendStatus(
            @RequestBody("Limit") int limit);


    // Reply counterpart of the by-number pull, with the same window and paging fields.
    @Call(method = HttpMethod.POST, path = "/")
    @Header(name = "X-TC-Action", value = "PullSmsReplyStatusByPhoneNumber")
    @Return("Response.PullSmsReplyStatusSet")
    public abstract  List<PullSmsReplyStatus> pullSmsReplyStatusByPhoneNumber(
            @RequestBody("SendDateTime") int sendDateTime,
            @RequestBody("EndDateTime") int endDateTime,
            @RequestBody("PhoneNumber") String phoneNumber,
            @RequestBody("Offset") int offset,
            @RequestBody("Limit") int limit);

    // Pulls up to Limit replies across all numbers; receiveMo asks for 50 per call.
    @Call(method = HttpMethod.POST, path = "/")
    @Header(name = "X-TC-Action", value = "PullSmsReplyStatus")
    @Return("Response.PullSmsReplyStatusSet")
    public abstract  List<PullSmsReplyStatus> pullSmsReplyStatus(
             @RequestBody("Limit") int limit);
}
