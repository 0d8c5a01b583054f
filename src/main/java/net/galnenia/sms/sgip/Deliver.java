/*
 * Carries an incoming short message: two phone numbers, three single-byte protocol fields and the
 * raw content bytes. writeBody and readBody use the same field order: two phone fields, the three
 * bytes, a 4-byte length, the content, then 8 reserved bytes. The String-based content accessors
 * convert through the charset that getEncode picks for messageCoding, so the coding must be set
 * before content is given as text.
 */
package net.galnenia.sms.sgip;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import net.galnenia.sms.SmsException;

public class Deliver extends SgipMessage {

    private String userNumber;
    private String spNumber;
    private byte tpPid;
    private byte tpUdhi;
    private byte messageCoding;
    private byte[] messageContent;

    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getSpNumber() {
        return spNumber;
    }

    public void setSpNumber(String spNumber) {
        this.spNumber = spNumber;
    }

    public byte getTpPid() {
        return tpPid;
    }

    public void setTpPid(byte tpPid) {
        this.tpPid = tpPid;
    }

    public byte getTpUdhi() {
        return tpUdhi;
    }

    public void setTpUdhi(byte tpUdhi) {
        this.tpUdhi = tpUdhi;
    }

    public byte getMessageCoding() {
        return messageCoding;
    }

    public void setMessageCoding(byte messageCoding) {
        this.messageCoding = messageCoding;
    }

    public byte[] getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(byte[] messageContent) {
        this.messageContent = messageContent;
    }

    public String getMessageContentString() {
        try {
            // Decodes with the charset chosen by the current messageCoding; returns null when that
            // charset is not supported.
            return new String(messageContent, getEncode(messageCoding));
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }

    public void setMessageContent(String msgContent) {
        try {
            // Encodes with the current messageCoding, so set the coding first; if its charset is
            // unsupported, messageContent keeps its previous value.
            messageContent = msgContent.getBytes(getEncode(messageCoding));
        } catch (UnsupportedEncodingException ex) {

        }
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException, SmsException {
        writePhone(out, userNumber);
        writePhone(out, spNumber);
        out.writeByte(tpPid);
        out.writeByte(tpUdhi);
        out.writeByte(messageCoding);
        // The length prefix counts bytes, not characters; a two-byte coding makes it twice the
        // character count.
        out.writeInt(messageContent.length);
        out.write(messageContent);
        // Fills the 8 reserved trailing bytes that readBody skips.
        writeBlanks(out, 8);
    }

    @Override
    protected void readBody(DataInputStream in) throws IOException, SmsException {
        userNumber = readPhone(in);
        spNumber = readPhone(in);
        tpPid = in.readByte();
        tpUdhi = in.readByte();
        messageCoding = in.readByte();
        // Read as a signed int and passed directly to readBytes as the content size.
        int msg_Length = in.readInt();
        messageContent = readBytes(in, msg_Length);
        // Discards the 8 reserved bytes so the stream ends up just past this body.
        in.skipBytes(8);
    }
}
