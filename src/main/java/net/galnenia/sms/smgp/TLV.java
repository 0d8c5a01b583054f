/*
 * Optional tag-length-value fields of SMGP messages, each a 2-byte tag, a 2-byte unsigned length
 * and that many value bytes. readTLV parses one field, and readTLVs repeats it until the stream
 * ends or a zero tag appears. write and writeTLVs emit the same layout, with no terminator.
 */
package net.galnenia.sms.smgp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TLV {
	//GSM协议类型
	public final static short TP_PID = 0x0001;
	//源终端用户数据是否有用户数据头
	public final static short TP_UDHI = 0x0002;
	//点播业务使用的LinkID
	public final static short LINKID = 0x0003;
	//该短消息的收费用户类型
	public final static short CHARGEUSERTYPE = 0x0004;
	//该短消息的收费用户号码类型
	public final static short CHARGETERMTYPE = 0x0005;
	//短消息的收费用户号码
	public final static short CHARGETERMPSEUDO = 0x0006;
	//目标终端用户类型
	public final static short DESTTERMTYPE = 0x0007;
	//目标终端用户号码
	public final static short DESTTERMPSEUDO = 0x0008;
	//该短消息分段的总数
	public final static short PKTOTAL = 0x0009;
	//该短消息的分段序列号，从1到pkTotal
	public final static short PKNUMBER = 0x000A;
	//接收短消息的类型
	public final static short SUBMITMSGTYPE = 0x000B;
	//SP对短消息的反馈处理情况
	public final static short SPDEALRESLT = 0x000C;
	//发起短消息的终端用户类型
	public final static short SRCTERMTYPE = 0x000D;
	//发起短消息的终端用户号码
	public final static short SRCTERMPSEUDO = 0x000E;
	//短消息的目标的节点数
	public final static short NODESCOUNT = 0x000F;
	//短消息内容的来源
	public final static short MSGSRC = 0x0010;
	//源号码的类型
	public final static short SRCTYPE = 0x0011;
	//主业务代码
	public final static short MSERVICEID = 0x0012;
	//标记信息
	private short tag;
	//值
	private byte[] value;
	
	public TLV() {
	}
	
	public TLV(short tag,byte[] value){
		this.tag = tag;
		this.value = value;
	}

	public short getTag() {
		return tag;
	}
	
	public void setTag(short tag) {
		this.tag = tag;
	}
	
	public byte[] getValue() {
		return value;
	}
	
	public void setValue(byte[] value) {
		this.value = value;
	}
	
	/**
	 * Returns null at end of stream before a tag or on tag 0, but throws EOFException when the
	 * stream ends inside a field.
	 */
	public static TLV readTLV(DataInputStream in) throws java.io.IOException{
		int ch1 = in.read();
		if(ch1<0){//文件、流结束了
			return null;
		}
		
		int ch2 = in.read();
		if(ch2<0){
			throw new java.io.EOFException();
		}
		
		// The tag is big-endian: bytes 0x00 0x0A give tag 10, PKNUMBER.
		short tag = (short)((ch1<<8) + ch2);
		if(tag==0){//结束标志
			return null;
		}

		// The length is read unsigned, so it ranges from 0 to 65535.
		int length = in.readUnsignedShort();
		byte[] value = new byte[length];
		// A single read call must fill the value; fewer bytes are treated as end of stream.
		if(in.read(value)<length){
			throw new java.io.EOFException();
		}
		
		return new TLV(tag,value);
	}
	
	public static List<TLV> readTLVs(DataInputStream in) throws java.io.IOException{
		List<TLV> tlvs = new ArrayList<TLV>();
		readTLVs(in,tlvs);
		return tlvs;
	}
	
	public static void readTLVs(DataInputStream in,List<TLV> tlvs) throws java.io.IOException{
		TLV tlv;
		while((tlv = readTLV(in))!=null){
			tlvs.add(tlv);
		}
	}
	
	public void write(DataOutputStream out) throws java.io.IOException{
		out.writeShort(tag);
		// writeShort keeps the low 16 bits of the length, matching the unsigned read above.
		out.writeShort(value.length);
		out.write(value);
	}
	
	public static void writeTLVs(List<TLV> tlvs,DataOutputStream out) throws java.io.IOException{
		// A null list writes nothing.
		if(tlvs!=null){
			for(TLV tlv : tlvs){
				tlv.write(out);
			}
		}
	}
}
