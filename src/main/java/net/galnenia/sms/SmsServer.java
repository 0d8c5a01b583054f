/*
 * Empty interface with no members, so it declares no behaviour of its own.
 */
package net.galnenia.sms;

public interface SmsServer {

}
