/*
 * Empty marker type that ResultMessage and other response messages extend.
 */
package net.galnenia.sms;

public interface RespMessage {
}
