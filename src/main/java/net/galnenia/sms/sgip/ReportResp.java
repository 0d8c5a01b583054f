/*
 * Reply to a Report, echoing its sequence number back.
 */
package net.galnenia.sms.sgip;

public class ReportResp extends SgipResultMessage {

}
