/*
 * SMGP message base that keeps optional TLV fields in a list. The typed setTLV overloads encode a
 * value big-endian or as UTF-8, then replace the first field with that tag or append a new one.
 * The typed getters decode it back and return 0 or null when the tag is absent. readTLVs fills the
 * list from the trailing body bytes, and writeTLVs emits it.
 */
package net.galnenia.sms.smgp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class TLVSmgpMessage extends SmgpMessage {
	protected List<TLV> tlvs;

	public List<TLV> getTLVs() {
		return tlvs;
	}
	
	public void setTLVs(List<TLV> tlvs) {
		this.tlvs = tlvs;
	}
	
	/**
	 * Linear search that returns the first match; returns null when the list is null or holds no
	 * such tag.
	 */
	private TLV getTLV(short tag){
		if(tlvs!=null){
			for(TLV tlv : tlvs){
				if(tlv.getTag()==tag){
					return tlv;
				}
			}
		}
		return null;
	}
	
	/**
	 * An existing field is updated in place, so its position in the output order stays the same.
	 */
	public void setTLV(short tag,byte[] value){
		TLV tlv = getTLV(tag);
		if(tlv==null){
			if(tlvs==null){
				tlvs = new ArrayList<TLV>();
			}
			tlvs.add(new TLV(tag,value));
		}else{
			tlv.setValue(value);
		}
	}
	
	public void setTLV(short tag,byte value){
		setTLV(tag,new byte[]{value});
	}
	
	public void setTLV(short tag,short value){
		byte[] bytes = new byte[2];
		bytes[0] = (byte)((value>>>8)&0xFF);
		bytes[1] = (byte)(value&0xFF);
		setTLV(tag,bytes);
	}
	
	public void setTLV(short tag,int value){
		byte[] bytes = new byte[4];
		bytes[0] = (byte)((value>>>24)&0xFF);
		bytes[1] = (byte)((value>>>16)&0xFF);
		bytes[2] = (byte)((value>>>8)&0xFF);
		bytes[3] = (byte)(value&0xFF);
		setTLV(tag,bytes);
	}
	
	public void setTLV(short tag,String value){
		byte[] bytes = null;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException ex) {
		}
		setTLV(tag,bytes);
	}
	
	public void setTLV(short tag,String value,int maxLength){
		byte[] bytes = null;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException ex) {
		}
		
		// pad with zero bytes up to the fixed length
		if(bytes.length < maxLength){
			// For example, "ab" with maxLength 4 becomes 61 62 00 00; longer values are kept
			// whole.
			byte[] bs = new byte[maxLength];
			System.arraycopy(bytes,0,bs,0,bytes.length);
			bytes = bs;
		}
			
		setTLV(tag,bytes);
	}
	
	public byte[] getTLVValue(short tag){
		TLV tlv = getTLV(tag);
		
		return tlv==null ? null : tlv.getValue();
	}
	
	public byte getTLVByteValue(short tag){
		byte[] bytes = getTLVValue(tag);
		
		return (bytes==null || bytes.length==0) ? 0 : bytes[0];
	}
	
	public short getTLVShortValue(short tag){
		byte[] bytes = getTLVValue(tag);
		if(bytes==null){
			return 0;
		}
		byte ch1 = bytes[0];
		byte ch2 = bytes[1];
		// Masking the low byte stops sign extension: for 0x01 0xFF it gives 256 + 255 = 511, not
		// 256 - 1 = 255.
		return (short)((ch1<<8) + (ch2&0xFF));
	}
	
	public int getTLVIntValue(short tag){
		byte[] bytes = getTLVValue(tag);
		if(bytes==null){
			return 0;
		}
		byte ch1 = bytes[0];
		byte ch2 = bytes[1];
		byte ch3 = bytes[2];
		byte ch4 = bytes[3];
		// The top byte needs no mask because shifting it by 24 drops its sign-extended bits.
		return ((ch1<<24) + ((ch2&0xFF)<<16) + ((ch3&0xFF)<<8) + (ch4&0xFF));
	}
	
	public String getTLVStringValue(short tag){
		byte[] bytes = getTLVValue(tag);
		if(bytes==null){
			return null;
		}
		
		try {
			return new String(bytes,"UTF-8");
		} catch (java.io.UnsupportedEncodingException ex) {
		}
		
		return null;
	}
	
	/**
	 * Reads once, up to 1024 bytes, and parses only what arrived; if nothing is read, the list is
	 * left unchanged.
	 */
	public void readTLVs(InputStream in) throws java.io.IOException{
		byte[] buffer = new byte[1024];
		int length = in.read(buffer);
		if(length>0){
			tlvs = TLV.readTLVs(new DataInputStream(new ByteArrayInputStream(buffer,0,length)));
		}
	}

	public void writeTLVs(DataOutputStream out) throws java.io.IOException{
		TLV.writeTLVs(tlvs,out);
	}
}
