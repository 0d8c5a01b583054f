/*
 * Sends and receives messages through MySQL tables named by an api code. sendSms inserts into
 * api_mt_<code>, and receiveMr and receiveMo read every row of api_rpt_<code> and api_mo_<code>,
 * turn each row into an Mr or Mo, and delete the rows they read. Configure with init, initArgs and
 * the setters, then call login, which builds the JDBC URL, sets up the inherited pool and calls
 * startReceive. When charset is latin1 or iso-8859-1, all three methods convert text by hand
 * between GBK bytes and single-byte chars instead of leaving it to the driver.
 */
package net.galnenia.sms;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.galnenia.commons.util.IOUtils;
import net.galnenia.commons.util.StringUtils;

/**
 * 短信平台数据库接口, 通过 api_mt_/api_rpt_/api_mo_ 表收发短信
 */
public class JassonDbClient extends DatabaseSmsClient
{
	/**
	 * Counter for sendSms ids when a message has no serial; the first such id is 2, and ids stay
	 * within 1..999.
	 */
	protected int sequenceId = 1;
	private String server;
	private int port = 3306;
	private String databaseName = "mas";
	/**
	 * Table suffix; when it is empty, sendSms falls back to the message's service code and the
	 * receive methods scan every matching table.
	 */
	private String apiCode;
	/**
	 * login lowercases it, or sets it to gbk when it is null; the values latin1 and iso-8859-1
	 * turn on manual GBK conversion.
	 */
	private String charset = "gbk";
	
	public String getDatabaseName()
	{
		return databaseName;
	}
	
	public void setDatabaseName(String databaseName)
	{
		this.databaseName = databaseName;
	}
	
	public String getApiCode()
	{
		return apiCode;
	}
	
	public void setApiCode(String apiCode)
	{
		this.apiCode = apiCode;
	}
	
	public void init(String server, int port) throws IOException, SmsException
	{
		this.server = server;
		this.port = port;
	}
	
	public void init(String server) throws IOException, SmsException
	{
		this.server = server;
	}
	
	public void login(String userName, String password) throws IOException, SmsException
	{
		if (!StringUtils.isEmpty(userName))
			this.userName = userName;
		
		if (!StringUtils.isEmpty(password))
			this.password = password;
		
		String url = "jdbc:mysql://" + server + ":" + port + "/" + databaseName;
		if (charset == null)
			charset = "gbk";
		else
			charset = charset.toLowerCase();
			
		if (!"iso-8859-1".equals(charset) && !"latin1".equals(charset))
			url += "?useUnicode=true&characterEncoding=" + charset;
			
		initConnectionPool("mysql", url, "org.gjt.mm.mysql.Driver");
		
		startReceive();
	}
	
	@Override
	public void ping() throws IOException, SmsException
	{
	}
	
	/**
	 * The spId entry sets the charset; a blank or missing value keeps the current one.
	 */
	public void initArgs(Map<String, Object> args)
	{
		String spId = StringUtils.toString(args.get("spId"));
		if (!StringUtils.isEmpty(spId))
			this.charset = spId;
	}
	
	public void setSpNumber(String spNumber)
	{
		this.apiCode = spNumber;
	}
	
	public void sendSms(Mt sms, SmsSendCallback callback) throws IOException, SmsException
	{
		
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		String apiCode = this.apiCode;
		if (StringUtils.isEmpty(apiCode))
			apiCode = sms.getServiceCode();
			
		int smsId;
		// Without a serial, ids come from the shared counter under the instance lock: after 999
		// the step (999+1)%1000 gives 0, which is bumped to 1. A serial must be decimal text,
		// otherwise parseInt throws here, before the try, so the exception leaves sendSms instead
		// of reaching the callback.
		if (StringUtils.isEmpty(sms.getSerial()))
		{
			synchronized (this)
			{
				sequenceId = (sequenceId + 1) % 1000;
				if (sequenceId == 0)
					sequenceId = 1;
				smsId = sequenceId;
			}
		}
		else
			smsId = Integer.parseInt(sms.getSerial());
			
		try
		{
			connection = pool.get();
			connection.setAutoCommit(false);
			connection.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
			
			pstmt = connection.prepareStatement("insert into api_mt_" + apiCode + "(SM_ID,SRC_ID,MOBILES,CONTENT,SEND_TIME)values(?,?,?,?,now())");
			pstmt.setInt(1, smsId);
			// The same number fills SM_ID and SRC_ID; receiveMr turns sm_id back into the message
			// id, which matches the id given to the callback.
			pstmt.setInt(2, smsId);
			pstmt.setString(3, StringUtils.concat(sms.getTargetPhone(), ","));
			String content = sms.getContent();
			// For latin1 columns the text is encoded to GBK and each byte is read as one
			// ISO-8859-1 char, so the GBK bytes are stored as they are; the receive methods
			// reverse this.
			if ("iso-8859-1".equals(charset) || "latin1".equals(charset))
				content = new String(content.getBytes("GBK"), "ISO-8859-1");
			pstmt.setString(4, content);
			pstmt.executeUpdate();
			
			connection.commit();
			connection.setAutoCommit(true);
			
			// The id is reported only after commit; any failure goes to the callback instead of
			// being thrown.
			this.callback(Integer.toString(smsId), callback);
		}
		catch (Throwable ex)
		{
			this.callback(ex, callback);
		}
		finally
		{
			IOUtils.close(rs, pstmt, connection);
		}
		
	}
	
	/**
	 * Reads each report table whole, builds one Mr per row and deletes those rows by auto_sn, all
	 * in one transaction committed after the last table. Returns an empty list when there are no
	 * rows; every failure is wrapped in SmsException.
	 */
	public List<Mr> receiveMr() throws Exception
	{
		
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try
		{
			connection = pool.get();
			
			connection.setAutoCommit(false);
			connection.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
			
			List<String> tables;
			if (StringUtils.isEmpty(apiCode))
			{
				// With no api code, every table matching api_rpt_% in the connection's current
				// catalog is polled.
				rs = connection.getMetaData().getTables(connection.getCatalog(), null, "api_rpt_%", new String[]
				{"TABLE"});
				tables = new ArrayList<String>();
				while (rs.next())
					tables.add(rs.getString("TABLE_NAME"));
				IOUtils.close(rs);
				rs = null;
			}
			else
				tables = Collections.singletonList("api_rpt_" + apiCode);
				
			List<Mr> mrs = new ArrayList<Mr>();
			
			List<Integer> snList = null;
			for (String table : tables)
			{
				pstmt = connection.prepareStatement("select auto_sn,sm_id,mobile,rpt_code,rpt_desc,rpt_time from " + table + " order by auto_sn");
				rs = pstmt.executeQuery();
				// One list serves all tables; clearing it makes each table delete only its own
				// auto_sn values.
				if (snList != null)
					snList.clear();
					
				while (rs.next())
				{
					if (snList == null)
						snList = new ArrayList<Integer>();
					snList.add(rs.getInt(1));
					
					Mr mr = new Mr();
					mr.setMessageId(Integer.toString(rs.getInt(2)));
					mr.setTargetPhone(rs.getString(3));
					
					int code = rs.getInt(4);
					// Code 0 sets only the time, from rpt_time; any other code sets only the
					// error, from rpt_desc, turned back from ISO-8859-1 chars into GBK text when
					// charset is latin1.
					if (code == 0)
						mr.setTime(rs.getTimestamp(6));
					else
					{
						String error = rs.getString(5);
						if ("iso-8859-1".equals(charset) || "latin1".equals(charset))
							error = new String(error.getBytes("ISO-8859-1"), "GBK");
							
						mr.setError(error);
					}
					
					mrs.add(mr);
				}
				IOUtils.close(rs, pstmt);
				
				rs = null;
				pstmt = null;
				
				if (snList != null && snList.size() > 0)
				{
					pstmt = connection.prepareStatement("delete from " + table + " where auto_sn=?");
					for (Integer sn : snList)
					{
						pstmt.setInt(1, sn);
						pstmt.addBatch();
						
						pstmt.clearParameters();
					}
					pstmt.executeBatch();
					
					try
					{
						pstmt.close();
						pstmt = null;
					}
					catch (Throwable ex)
					{
					}
				}
			}
			
			connection.commit();
			connection.setAutoCommit(true);
			return mrs;
		}
		catch (Throwable ex)
		{
			throw new SmsException(ex);
		}
		finally
		{
			IOUtils.close(rs, pstmt, connection);
		}
	}
	
	/**
	 * Runs the same read-then-delete cycle as receiveMr over api_mo_ tables: sm_id becomes the
	 * serial, mobile the source phone and mo_time the time, and content is turned back into GBK
	 * text for latin1 charsets.
	 */
	public List<Mo> receiveMo() throws Exception
	{
		
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try
		{
			connection = pool.get();
			
			connection.setAutoCommit(false);
			connection.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
			
			List<String> tables;
			if (StringUtils.isEmpty(apiCode))
			{
				rs = connection.getMetaData().getTables(connection.getCatalog(), null, "api_mo_%", new String[]
				{"TABLE"});
				tables = new ArrayList<String>();
				while (rs.next())
					tables.add(rs.getString("TABLE_NAME"));
				IOUtils.close(rs);
				rs = null;
			}
			else
				tables = Collections.singletonList("api_mo_" + apiCode);
				
			List<Mo> mos = new ArrayList<Mo>();
			
			List<Integer> snList = null;
			for (String table : tables)
			{
				pstmt = connection.prepareStatement("select auto_sn,sm_id,mobile,content,mo_time from " + table + " order by auto_sn");
				rs = pstmt.executeQuery();
				if (snList != null)
					snList.clear();
					
				while (rs.next())
				{
					if (snList == null)
						snList = new ArrayList<Integer>();
					snList.add(rs.getInt(1));
					
					Mo mo = new Mo();
					mo.setSerial(Integer.toString(rs.getInt(2)));
					mo.setSrcPhone(rs.getString(3));
					
					String content = rs.getString(4);
					if ("iso-8859-1".equals(charset) || "latin1".equals(charset))
						content = new String(content.getBytes("ISO-8859-1"), "GBK");
					mo.setContent(content);
					mo.setTime(rs.getTimestamp(5));
					
					mos.add(mo);
				}
				IOUtils.close(rs, pstmt);
				rs = null;
				pstmt = null;
				
				if (snList != null && snList.size() > 0)
				{
					pstmt = connection.prepareStatement("delete from " + table + " where auto_sn=?");
					for (Integer sn : snList)
					{
						pstmt.setInt(1, sn);
						pstmt.addBatch();
						
						pstmt.clearParameters();
					}
					pstmt.executeBatch();
					
					try
					{
						pstmt.close();
						pstmt = null;
					}
					catch (Throwable ex)
					{
					}
				}
			}
			
			connection.commit();
			connection.setAutoCommit(true);
			
			return mos;
		}
		catch (Throwable ex)
		{
			throw new SmsException(ex);
		}
		finally
		{
			IOUtils.close(rs, pstmt, connection);
		}
	}
}
