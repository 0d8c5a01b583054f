package net.galnenia.sms.sgip;

//包体: 空
public class UnBind extends SgipEmptyMessage {
}
