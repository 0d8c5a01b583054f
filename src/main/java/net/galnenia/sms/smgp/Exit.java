package net.galnenia.sms.smgp;

/**
 * 退出指令
 */
public class Exit extends SmgpEmptyMessage{

}
