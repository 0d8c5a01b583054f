/*
 * Base for SGIP protocol messages built on SmsMessage, where each message carries a SequenceNumber
 * that serves as both its header and its identifier. The inherited read and write flow calls
 * readHead and writeHead, and both hand the work entirely to SequenceNumber, so a number must be
 * set before a message is written. Static helpers read and write phone numbers as fixed 21-byte
 * string fields. getErrorMessage turns a protocol result byte into a Chinese description for the
 * subclasses that carry a result.
 */
package net.galnenia.sms.sgip;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.galnenia.sms.SmsException;
import net.galnenia.sms.SmsMessage;

public abstract class SgipMessage extends SmsMessage {
	/**
	 * Shared with subclasses and null until it is set or filled by readHead; writeHead
	 * dereferences it directly, so it must be non-null before writing.
	 */
	protected SequenceNumber sequenceNumber;

	protected SgipMessage() {
		super();
	}

	public SequenceNumber getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(SequenceNumber number) {
		this.sequenceNumber = number;
	}

	/**
	 * The sequence number doubles as the message id, so the id is null until a number is set or
	 * read.
	 */
	@Override
	public Object getId() {
		return sequenceNumber;
	}

	/**
	 * The phone field is 21 bytes wide on the wire. String.trim drops leading and trailing
	 * characters up to and including space, NUL among them, so padding around a short number is
	 * removed.
	 */
	public static String readPhone(DataInputStream input) throws IOException {
		return readString(input, 21).trim();
	}

	/**
	 * Writes with the same 21-byte width that readPhone expects; how short or over-long values are
	 * padded or rejected is left to writeString.
	 */
	public static void writePhone(DataOutputStream output, String phone) throws IOException, SmsException {
		writeString(output, phone, 21);
	}

	@Override
	protected void readHead(DataInputStream input) throws IOException, SmsException {
		sequenceNumber = SequenceNumber.read(input);
	}

	@Override
	protected void writeHead(DataOutputStream output) throws IOException, SmsException {
		sequenceNumber.write(output);
	}

	/**
	 * Result 0 means success and yields null, so callers can test the return for null. Codes with
	 * no case, such as 12 or 89, fall to the default text. The parameter is a signed byte, so a
	 * wire value of 200 arrives as -56 and appears in the default text as -56.
	 */
	public static String getErrorMessage(byte error) {
		switch (error) {
		case 0:
			return null;
		case 1:
			return "非法登录，登录名或口令出错";
		case 2:
			return "重复登录";
		case 3:
			return "连接过多";
		case 4:
			return "登录类型错，bind命令中的logintype字段出错";
		case 5:
			return "参数格式错，命令中参数值与参数类型不符或与协议规定的范围不符";
		case 6:
			return "非法手机号码，协议中所有手机号码字段出现非86130号码或手机号码前未加86";
		case 7:
			return "消息ID错";
		case 8:
			return "信息长度错";
		case 9:
			return "非法序列号，包括序列号重复、序列号格式错误等";
		case 10:
			return "非法操作GNS";
		case 11:
			return "节点忙，本节点存储队列满或其他原因，暂时不能提供服务的情况";
		case 21:
			return "目的地址不可达，路由表存在路由且消息路由正确但被路由的节点暂时不能提供服务";
		case 22:
			return "路由错，路由表存在路由但消息路由出错";
		case 23:
			return "路由不存在，消息路由的节点在路由表中不存在";
		case 24:
			return "计费号码无效";
		case 25:
			return "用户不能通信";
		case 26:
			return "手机内存不足";
		case 27:
			return "手机不支持短消息";
		case 28:
			return "手机接收短消息出现错误";
		case 29:
			return "不知道的用户";
		case 30:
			return "不提供此功能";
		case 31:
			return "非法设备";
		case 32:
			return "系统失败";
		case 33:
			return "短信中心队列满";
		case 34:
			return "智能网平台扣费失败";
		case 40:
			return "网关对如意通用户进行拦截";
		case 41:
			return "短消息内容非法";
		case 42:
			return "接入号错误";
		case 51:
			return "尚未建立连接";
		case 52:
			return "尚未成功登录";
		case 53:
			return "发送消息失败";
		case 54:
			return "超时未接收到响应消息(tp_udhi应该填0)";
		case 55:
			return "等待状态报告超时";
		case 56:
			return "用户鉴权时用户状态不正常(charge_phone不在白名单)";

		case 61:
			return "有效时间已经过期(charge_phone和user_phone填写的GSM号码不在白名单)";
		case 62:
			return "定时发送时间已经过期";
		case 63:
			return "不能识别的FeeType";
		case 64:
			return "发送服务源地址鉴权失败";
		case 65:
			return "发送服务目的地址鉴权失败";
		case 66:
			return "接收服务源地址鉴权失败(手机内存满或关机等待下发已经到达10条后，SP再发就会出现此错误)";
		case 67:
			return "接收服务目的地址鉴权失败";
		case 68:
			return "用户鉴权失败";
		case 69:
			return "此用户为黑名单用户";

		case 70:
			return "网络断连或目的设备关闭接口";
		case 71:
			return "超过最大节点数";
		case 72:
			return "找不到路由";
		case 73:
			return "等待应答超时";
		case 74:
			return "送SCP失败";
		case 75:
			return "送SCP鉴权等待应答超时";
		case 76:
			return "信息安全鉴权失败";
		case 77:
			return "超过最大Submit提交数";
		case 78:
			return "SPID 为空";
		case 79:
			return "业务类型为空";
		case 80:
			return "CPCode错误";
		case 81:
			return "发送接收接口重复";
		case 82:
			return "循环路由";
		case 83:
			return "超过接收侧短消息MTU";
		case 84:
			return "送DSMP重发失败";
		case 85:
			return "DSMP系统忙重发";
		case 86:
			return "DSMP系统忙，且缓存满重发";
		case 87:
			return "DSMP流控重发";

		case 88:
			return "流控错误，流量超过最大限制";
		case 90:
			return "SGIP消息等待处理";
		case 91:
			return "SGIP协议状态报告请求标识错误";
		case 92:
			return "SGIP协议MT标识错";
		case 93:
			return "SGIP协议SP节点编号错";
		case 94:
			return "没有配置帐号";
		default:
			return "未知错误:" + error;
		}
	}
}
