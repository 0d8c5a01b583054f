/*
 * Reply to Submit: the inherited 10-byte message id plus status.
 */
package net.galnenia.sms.smgp;

public class SubmitResp extends SmgpResultMessage {
}
