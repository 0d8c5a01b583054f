package net.galnenia.sms.smgp;

/**
 * 退出指令响应
 */
public class ExitResp extends SmgpEmptyMessage{

}
