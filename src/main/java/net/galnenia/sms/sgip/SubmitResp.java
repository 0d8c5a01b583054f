/*
 * Reply to Submit, registered under -2147483645; adds nothing to SgipResultMessage.
 */
package net.galnenia.sms.sgip;

public class SubmitResp extends SgipResultMessage {
}
