package net.galnenia.sms.smgp;

/**
 * 测试链路响应消息
 */
public class ActiveTestResp extends SmgpEmptyMessage {

}
