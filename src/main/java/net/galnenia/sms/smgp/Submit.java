/*
 * Builds and parses the body of an SMGP submit message: one-byte flags, fixed-width text fields,
 * dates, phone numbers, a counted list of destinations, a length-prefixed content block, eight
 * blank bytes and then TLV fields. writeBody and readBody walk the same field order, so a field
 * moved or added in one must change in the other at the same place. The content is stored as
 * bytes, and the string accessors convert it with the encoding that getEncode picks for msgFormat.
 * The TLV-backed accessors keep nothing in this class and go through the inherited setTLV and
 * getTLV methods.
 */
package net.galnenia.sms.smgp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import net.galnenia.sms.SmsException;

//提交短信(Submit)
public class Submit extends TLVSmgpMessage {
    //1
    private byte msgType = 6;
    //1
    private byte needReport = 1;
    //1
    private byte priorit = 1;
    //10 业务代码
    private String serviceId;
    //2
    private String feeType = "00";
    //6
    private String feeCode = "00";
    //6
    private String fixedCode = "00";
    //1
    private int msgFormat = 15;
    private Date validTime;
    private Date atTime;
    private String srcTermId;
    private String chargeTermId;
    /**
     * Written as a one-byte count followed by each number, so it must be set before writeBody
     * runs.
     */
    private String[] destTermId;
    //1 + Len
    private byte[] msgContent;

    public Submit() {
    }

    public byte getMsgType() {
        return msgType;
    }

    public void setMsgType(byte msgType) {
        this.msgType = msgType;
    }

    public byte getNeedReport() {
        return needReport;
    }

    public void setNeedReport(byte needReport) {
        this.needReport = needReport;
    }

    public byte getPriorit() {
        return priorit;
    }

    public void setPriorit(byte priorit) {
        this.priorit = priorit;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public String getFeeCode() {
        return feeCode;
    }

    public void setFeeCode(String fee) {
        this.feeCode = fee;
    }

    public String getFixedCode() {
        return fixedCode;
    }

    public void setFixedCode(String fixedFree) {
        this.fixedCode = fixedFree;
    }

    public int getMsgFormat() {
        return msgFormat;
    }

    public void setMsgFormat(int msgFormat) {
        this.msgFormat = msgFormat;
    }

    public Date getValidTime() {
        return validTime;
    }

    public void setValidTime(Date validTime) {
        this.validTime = validTime;
    }

    public Date getAtTime() {
        return atTime;
    }

    public void setAtTime(Date atTime) {
        this.atTime = atTime;
    }

    public String getSrcTermId() {
        return srcTermId;
    }

    public void setSrcTermId(String srcTermId) {
        this.srcTermId = srcTermId;
    }

    public String getChargeTermId() {
        return chargeTermId;
    }

    public void setChargeTermId(String chargeTermId) {
        this.chargeTermId = chargeTermId;
    }

    public String[] getDestTermId() {
        return destTermId;
    }

    public void setDestTermId(String[] destTermId) {
        this.destTermId = destTermId;
    }

    public byte[] getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(byte[] msgContent) {
        this.msgContent = msgContent;
    }

    /**
     * Decodes the stored bytes with the encoding for the current msgFormat, so changing msgFormat
     * after setting content changes how the same bytes read back; returns null if that encoding is
     * unsupported.
     */
    public String getMsgContentString() {
        try {
            return new String(msgContent, getEncode(msgFormat));
        } catch (java.io.UnsupportedEncodingException ex) {
            return null;
        }
    }

    /**
     * Encodes with the encoding for the current msgFormat, so set msgFormat first; if the encoding
     * is unsupported the exception is swallowed and msgContent keeps its previous bytes.
     */
    public void setMsgContent(String msgContent) {
        try {
            this.msgContent = msgContent.getBytes(getEncode(msgFormat));
        } catch (java.io.UnsupportedEncodingException ex) {
        }
    }

    public byte getTpPId() {
        return getTLVByteValue(TLV.TP_PID);
    }

    public void setTpPId(byte tpPId) {
        setTLV(TLV.TP_PID, tpPId);
    }

    public byte getTpUdhi() {
        return getTLVByteValue(TLV.TP_UDHI);
    }

    public void setTpUdhi(byte tpUdhi) {
        setTLV(TLV.TP_UDHI, tpUdhi);
    }

    public String getLinkId() {
        return getTLVStringValue(TLV.LINKID);
    }

    public void setLinkId(String linkId) {
        // Unlike the pseudo-number setters, linkId, msgSrc and mServiceId pass an extra number to
        // setTLV (20, 8 and 21 here).
        setTLV(TLV.LINKID, linkId, 20);
    }

    public String getMsgSrc() {
        return getTLVStringValue(TLV.MSGSRC);
    }

    public void setMsgSrc(String msgSrc) {
        setTLV(TLV.MSGSRC, msgSrc, 8);
    }

    public byte getChargeUserType() {
        return getTLVByteValue(TLV.CHARGEUSERTYPE);
    }

    public void setChargeUserType(byte chargeUserType) {
        setTLV(TLV.CHARGEUSERTYPE, chargeUserType);
    }

    public byte getChargeTermType() {
        return getTLVByteValue(TLV.CHARGETERMTYPE);
    }

    public void setChargeTermType(byte chargeTermType) {
        setTLV(TLV.CHARGETERMTYPE, chargeTermType);
    }

    public String getChargeTermPseudo() {
        return getTLVStringValue(TLV.CHARGETERMPSEUDO);
    }

    public void setChargeTermPseudo(String chargeTermPseudo) {
        setTLV(TLV.CHARGETERMPSEUDO, chargeTermPseudo);
    }

    public byte getDestTermType() {
        return getTLVByteValue(TLV.DESTTERMTYPE);
    }

    public void setDestTermType(byte destTermType) {
        setTLV(TLV.DESTTERMTYPE, destTermType);
    }

    public String getDestTermPseudo() {
        return getTLVStringValue(TLV.DESTTERMPSEUDO);
    }

    public void setDestTermPseudo(String destTermPseudo) {
        setTLV(TLV.DESTTERMPSEUDO, destTermPseudo);
    }

    public byte getPkTotal() {
        return getTLVByteValue(TLV.PKTOTAL);
    }

    public void setPkTotal(byte pkTotal) {
        setTLV(TLV.PKTOTAL, pkTotal);
    }

    public byte getPkNumber() {
        return getTLVByteValue(TLV.PKNUMBER);
    }

    public void setPkNumber(byte pkNumber) {
        setTLV(TLV.PKNUMBER, pkNumber);
    }

    public byte getSubmitMsgType() {
        return getTLVByteValue(TLV.SUBMITMSGTYPE);
    }

    public void setSubmitMsgType(byte submitMsgType) {
        setTLV(TLV.SUBMITMSGTYPE, submitMsgType);
    }

    public byte getSPDealResult() {
        return getTLVByteValue(TLV.SPDEALRESLT);
    }

    public void setSPDealResult(byte sPDealResult) {
        setTLV(TLV.SPDEALRESLT, sPDealResult);
    }

    public String getMServiceId() {
        return getTLVStringValue(TLV.MSERVICEID);
    }

    public void setMServiceId(String mServiceId) {
        setTLV(TLV.MSERVICEID, mServiceId, 21);
    }

    @Override
    protected void writeBody(DataOutputStream out) throws java.io.IOException,
            SmsException {
        // The fixed header goes first in a set order: three flag bytes, then service ID, fee type,
        // fee code and fixed code padded or cut by writeString to 10, 2, 6 and 6 bytes.
        out.writeByte(msgType);
        out.writeByte(needReport);
        out.writeByte(priorit);

        writeString(out, serviceId, 10);
        writeString(out, feeType, 2);
        writeString(out, feeCode, 6);
        writeString(out, fixedCode, 6);

        // msgFormat is an int but only its low eight bits are written, so the default 15 goes out
        // as the single byte 15.
        out.writeByte(msgFormat);
        writeDate(out, validTime);
        writeDate(out, atTime);
        writePhone(out, srcTermId);
        writePhone(out, chargeTermId);

        // The destination count is one byte ahead of the numbers; two destinations write 2 and
        // then two phone fields.
        out.writeByte(destTermId.length);
        for (String id : destTermId) {
            writePhone(out, id);
        }

        // The length must fit in the one-byte prefix below, so 300 bytes throws here while 140
        // bytes writes 140 and then the bytes; the header fields are already in the stream when
        // this throws.
        if (msgContent.length > 255)
            throw new SmsException("短信内容过长:" + msgContent.length);
        out.writeByte(msgContent.length);
        out.write(msgContent);

        // Eight reserved bytes sit between the content and the TLVs; readBody skips the same
        // eight.
        writeBlanks(out, 8);

        //TLV
        writeTLVs(out);
    }

    @Override
    protected void readBody(DataInputStream in) throws java.io.IOException,
            SmsException {
        // Reads back in exactly the order writeBody used, so each field lands on its own bytes.
        msgType = in.readByte();
        needReport = in.readByte();
        priorit = in.readByte();

        serviceId = readString(in, 10);
        feeType = readString(in, 2);
        feeCode = readString(in, 6);
        fixedCode = readString(in, 6);

        // Read as a signed byte into the int field, so the default format 15 comes back as 15.
        msgFormat = in.readByte();
        validTime = readDate(in);
        atTime = readDate(in);
        srcTermId = readPhone(in);
        chargeTermId = readPhone(in);

        // The count byte says how many phone fields follow, and the array is sized from it before
        // they are read.
        int destTermIdCount = in.readByte();
        destTermId = new String[destTermIdCount];
        for (int i = 0; i < destTermIdCount; i++) {
            destTermId[i] = readPhone(in);
        }

        // Read unsigned so that lengths from 128 to 255, which writeBody allows, come back as
        // positive counts.
        int msgLength = in.readUnsignedByte();
        msgContent = readBytes(in, msgLength);

        // Skips the eight reserved bytes so the TLV section starts on its first byte.
        in.skipBytes(8);
        //TLV
        readTLVs(in);
    }
}
