/*
 * Binds SmsServlet message handling to the SmsServer contract without adding behaviour.
 */
package net.galnenia.sms;

public abstract class AbstractSmsServer<T extends SmsMessage> extends SmsServlet<T> implements SmsServer {
}
