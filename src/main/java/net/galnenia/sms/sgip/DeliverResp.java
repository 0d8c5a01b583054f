/*
 * Reply to a Deliver, echoing its sequence number back.
 */
package net.galnenia.sms.sgip;

public class DeliverResp extends SgipResultMessage {

}
