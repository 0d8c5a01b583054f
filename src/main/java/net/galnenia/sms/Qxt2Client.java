package net.galnenia.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galnenia.commons.httpclient.HttpForm;
import net.galnenia.commons.httpclient.HttpRequest;
import net.galnenia.commons.httpclient.HttpResponse;
import net.galnenia.commons.security.SecurityUtils;
import net.galnenia.commons.util.CommonUtils;
import net.galnenia.commons.util.DateUtils;
import net.galnenia.commons.util.StringUtils;

/**
 * 群信通HTTP接口<br/>
 * initArgs中spId为eid, nodeId为AES密钥, 设置密钥后请求参数以AES加密并Base64编码传输
 */
public class Qxt2Client extends HttpSmsClient
{
	
	private String userName;
	private String password;
	private String eid;
	/**
	 * AES key built from nodeId's bytes in the platform default charset. When it is null,
	 * parameters are sent as plain text.
	 */
	private byte[] key;
	
	private String spNumber;
	
	public void init(String server) throws IOException, SmsException
	{
		init(server, 80);
	}
	
	public void login(String userName, String password) throws IOException, SmsException
	{
		this.userName = userName;
		this.password = password;
		
		startReceive();
	}
	
	@Override
	public void ping() throws IOException, SmsException
	{
	}
	
	public void initArgs(Map<String, Object> args)
	{
		this.eid = StringUtils.toString(args.get("spId"));
		String nodeId = StringUtils.toString(args.get("nodeId"));
		if (nodeId != null)
			key = nodeId.getBytes();
	}
	
	public void setSpNumber(String spNumber)
	{
		this.spNumber = spNumber;
	}
	
	public String encrypt(String input) throws SmsException, IOException
	{
		// Without a key the value passes through unchanged, and decrypt follows the same rule.
		if (key == null)
			return input;
		
		try
		{
			// Input is UTF-8 encoded before encryption, and the ciphertext travels as Base64.
			return CommonUtils.byteArrayToBase64(SecurityUtils.aesEncrypt(input.getBytes("UTF-8"), key));
		}
		catch (IOException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new SmsException(ex);
		}
	}
	
	public String decrypt(String input) throws SmsException, IOException
	{
		if (key == null)
			return input;
		
		try
		{
			return new String(SecurityUtils.aesDecrypt(CommonUtils.base64ToByteArray(input), key), "UTF-8");
		}
		catch (IOException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new SmsException(ex);
		}
	}
	
	public String[] request(String method, Map<String, String> args) throws IOException, SmsException
	{
		
		HttpRequest request = httpHelper.post("/SmsHttpInterface/smsService/Do-" + method + ".action");
		HttpForm form = new HttpForm();
		form.addParameter("eid", encrypt(eid));
		form.addParameter("userid", encrypt(userName));
		form.addParameter("password", encrypt(password));
		if (args != null)
		{
			for (Map.Entry<String, String> entry : args.entrySet())
			{
				form.addParameter(entry.getKey(), encrypt(entry.getValue()));
			}
		}
		HttpResponse response = request.connect(form);
		
		try
		{
			String s = response.getString();
			// An empty body yields null, and callers treat null as nothing to process.
			if (StringUtils.isEmpty(s))
				return null;
				
			// The reply has the form "status,message". If there is no comma, substring throws and
			// the error surfaces as an SmsException.
			int index = s.indexOf(',');
			String status = s.substring(0, index);
			String message = s.substring(index + 1);
			
			// Only a "0" status carries an encrypted payload. Error text is returned as is.
			if ("0".equals(status))
				message = decrypt(message);
				
			return new String[]
			{status, message};
		}
		catch (IOException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new SmsException(ex);
		}
	}
	
	public void sendSms(Mt sms, SmsSendCallback callback) throws IOException, SmsException
	{
		Map<String, String> args = new HashMap<String, String>();
		
		args.put("mobile", StringUtils.concat(sms.getTargetPhone(), ","));
		args.put("content", sms.getContent());
		if (!StringUtils.isEmpty(sms.getSerial()))
			args.put("extport", sms.getSerial());
		
		String[] ss = request("sendSms", args);
		// The reply is not examined when there is no callback or no body.
		if (callback == null || ss == null)
			return;
			
		String status = ss[0];
		String message = ss[1];
		
		if ("0".equals(status))
		{
			// The id is the second comma-separated field of the success payload, so "a,42" gives
			// "42".
			String smsId = message.split(",")[1];
			this.callback(smsId, callback);
		}
		else
		{
			this.callback(new SmsException(status + "," + message), callback);
		}
	}
	
	public List<Mr> receiveMr() throws IOException, SmsException
	{
		String[] ss = request("getReport", null);
		
		// Returns null, not an empty list, when the call fails or there is nothing to read.
		if (ss == null || !"0".equals(ss[0]) || StringUtils.isEmpty(ss[1]))
			return null;
		// Reports are '#'-separated records, each laid out as id,status,phone,time.
		String[] ss2 = ss[1].split("#");
		
		List<Mr> mrs = new ArrayList<Mr>(ss2.length);
		for (String s : ss2)
		{
			String[] ss1 = s.split(",");
			String smsId = ss1[0];
			String status = ss1[1];
			String phone = ss1[2];
			Date time = DateUtils.toDate(ss1[3]);
			
			Mr mr = new Mr();
			mr.setMessageId(smsId);
			mr.setTargetPhone(phone);
			mr.setTime(time);
			if (!"DELIVRD".equals(status))
				mr.setError(status);
			mrs.add(mr);
		}
		return mrs;
	}
	
	public List<Mo> receiveMo() throws IOException, SmsException
	{
		String[] ss = request("receive", null);
		
		if (ss == null || !"0".equals(ss[0]) || StringUtils.isEmpty(ss[1]))
			return null;
		String[] ss2 = ss[1].split("#");
		List<Mo> mos = new ArrayList<Mo>(ss2.length);
		for (String s : ss2)
		{
			// 格式: 内容,手机号,扩展号,时间 (内容中可能含逗号, 故从后往前解析)
			int index = s.lastIndexOf(',');
			Date time = DateUtils.toDate(s.substring(index + 1, s.length()));
			
			int index1 = index;
			index = s.lastIndexOf(',', index1 - 1);
			String serial = s.substring(index + 1, index1);
			// Removes the SP number prefix: with spNumber "1065", "106588" becomes "88".
			if (spNumber != null && serial.startsWith(spNumber))
				serial = serial.substring(spNumber.length());
				
			index1 = index;
			index = s.lastIndexOf(',', index1 - 1);
			String phone = s.substring(index + 1, index1);
			
			// Everything before the phone field is content, commas included.
			String content = s.substring(0, index);
			
			Mo mo = new Mo();
			mo.setContent(content);
			mo.setSrcPhone(phone);
			mo.setTime(time);
			
			mo.setSerial(serial);
			mos.add(mo);
		}
		return mos;
	}
	
}
