/*
 * Base for SMGP replies whose body is a 10-byte message id followed by a 4-byte big-endian status,
 * read and written in that order by readBody and writeBody; the status also serves as the
 * ResultMessage error code.
 */
package net.galnenia.sms.smgp;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import net.galnenia.sms.ResultMessage;
import net.galnenia.sms.SmsException;

public abstract class SmgpResultMessage extends SmgpMessage implements ResultMessage {
    //10
    private byte[] msgId;

    private int status;

    public byte[] getMsgId() {
        return msgId;
    }

    public void setMsgId(byte[] msgId) {
        this.msgId = msgId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    protected void writeBody(DataOutputStream out)
            throws java.io.IOException, SmsException {
        // The id field has a fixed width on the wire, so an id of any other length is rejected
        // before anything is written.
        if (msgId.length != 10) {
            throw new SmsException("msgId长度不正确");
        }

        out.write(msgId);
        out.writeInt(status);
    }

    @Override
    protected void readBody(DataInputStream in)
            throws java.io.IOException, SmsException {
        msgId = readBytes(in, 10);

        status = in.readInt();
    }

    @Override
    public int getErrorCode() {
        return status;
    }

    @Override
    public String getErrorMessage() {
        return getErrorMessage(status);
    }

    public String getMsgIdString() {
        return toString(msgId);
    }
}
