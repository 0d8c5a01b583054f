package net.galnenia.sms.smgp;

/**
 * 移动终端发送的MO消息响应
 */
public class DeliverResp extends SmgpResultMessage{
	
}
