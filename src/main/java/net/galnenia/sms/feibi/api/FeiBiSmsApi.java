/*
 * Declares the gateway's HTTP interface as annotated abstract methods, which ServiceCall.create
 * turns into a callable proxy in FeiBiSmsClient.init. Each @Call gives a GET path with its action,
 * @Param maps each argument to a query parameter, and @ResponseXml has the XML reply parsed into
 * the returned DTO. Where @Fail is present, it names returnsms.returnstatus as the status field,
 * successCode as its success value and returnsms.message as the error text. illegalKeywords,
 * statusReport and moQuery carry no @Fail. The client sets the user ID, account and password
 * through inherited setters before it makes any request.
 */
package net.galnenia.sms.feibi.api;

import java.util.Date;

import net.galnenia.nest.restful.Call;
import net.galnenia.nest.restful.Fail;
import net.galnenia.nest.restful.HttpMethod;
import net.galnenia.nest.restful.Param;
import net.galnenia.nest.restful.ResponseXml;
import net.galnenia.sms.feibi.dto.AccountDetailsDTO;
import net.galnenia.sms.feibi.dto.ChangePasswordDTO;
import net.galnenia.sms.feibi.dto.IllegalityDTO;
import net.galnenia.sms.feibi.dto.MoDTO;
import net.galnenia.sms.feibi.dto.ReportDTO;
import net.galnenia.sms.feibi.dto.SendDTO;

/**
 * It has no method bodies; the proxy built by ServiceCall supplies the request logic. Sending,
 * balance, keyword checks and password changes share /sms.aspx and differ only by action, while
 * status reports and inbound messages use their own endpoints.
 */
public abstract class FeiBiSmsApi extends FeiBiSmsBaseApi {
    /**
     * 发送短信
     *
     * @param mobile   接收号码，多个号码以英文逗号分隔
     * @param content  短信内容
     * @param sendTime 发送时间，为空则立即发送
     * @param extno    扩展子号
     * @return 发送结果
     */
    @ResponseXml
    @Fail(code = "returnsms.returnstatus", successCode = "Success", message = "returnsms.message")
    @Call(method = HttpMethod.GET, path = "/sms.aspx?action=send")
    public abstract SendDTO sendSms(
            @Param("mobile") String mobile,
            @Param("content") String content,
            @Param("sendTime") Date sendTime,
            @Param("extno") Long extno
    );

    /**
     * 账户余量
     *
     * @return 账户详细
     */
    @ResponseXml
    @Fail(code = "returnsms.returnstatus", successCode = "Sucess", message = "returnsms.message")
    @Call(method = HttpMethod.GET, path = "/sms.aspx?action=overage")
    public abstract AccountDetailsDTO sentAndRest();

    /**
     * 非法关键词
     *
     * @param content 短信内容
     * @return 关键词
     */
    @ResponseXml
    @Call(method = HttpMethod.GET, path = "/sms.aspx?action=checkkeyword")
    public abstract IllegalityDTO illegalKeywords(@Param("content") String content);

    /**
     * 获取状态报告
     *
     * @param statusNum 每次提取多少条状态报告
     * @return 状态报告
     */
    @ResponseXml
    @Call(method = HttpMethod.GET, path = "/statusApi.aspx?action=query")
    public abstract ReportDTO statusReport(@Param("statusNum") Integer statusNum);

    /**
     * 读取上行短信记录
     *
     * @return 上行短信内容
     */
    @ResponseXml
    @Call(method = HttpMethod.GET, path = "/callApi.aspx?action=query")
    public abstract MoDTO moQuery();

    /**
     * 用户密码修改
     *
     * @param newPassword   新密码
     * @param renewPassword 再次输入的新密码
     * @return 修改结果
     */
    @ResponseXml
    @Fail(code = "returnsms.returnstatus", successCode = "Success", message = "returnsms.message")
    @Call(method = HttpMethod.GET, path = "/sms.aspx?action=changespwd")
    public abstract ChangePasswordDTO changePassword(
            @Param("newpwd") String newPassword,
            @Param("renewpwd") String renewPassword
    );
}
