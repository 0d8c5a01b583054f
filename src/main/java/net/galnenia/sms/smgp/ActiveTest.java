package net.galnenia.sms.smgp;

/**
 * 测试链路消息
 */
public class ActiveTest extends SmgpEmptyMessage {
	
}
