/*
 * Response type with no members of its own; all state and encoding come from SgipResultMessage.
 */
package net.galnenia.sms.sgip;

public class BindResp extends SgipResultMessage {

}
