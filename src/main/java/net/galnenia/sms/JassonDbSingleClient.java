/*
 * Sends and receives messages through a MySQL adapter database: sendSms inserts into sms_outbox
 * tagged with applicationId, receiveMr reads sms_sent and receiveMo reads sms_inbox. Instead of
 * deleting rows, each receive method reads at most 30 unconsumed rows and then flags them
 * (sms_sent with smsstatus 'received', sms_inbox with msgfmt 27), so the next call moves on to
 * later rows. Set values with initArgs or the setters, then call login, which builds a gbk JDBC
 * URL, sets up the inherited pool and calls startReceive.
 */
package net.galnenia.sms;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.galnenia.commons.util.CommonUtils;
import net.galnenia.commons.util.IOUtils;
import net.galnenia.commons.util.StringUtils;

/**
 * 短信平台数据库接口, 通过 sms_outbox/sms_sent/sms_inbox 表收发短信
 */
public class JassonDbSingleClient extends DatabaseSmsClient
{
	
	private String server;
	private int port = 3306;
	/**
	 * The nodeId argument in initArgs replaces it; login puts it into the URL.
	 */
	private String databaseName = "dbadapter";
	/**
	 * Written into every outgoing row and used to filter sms_sent; initArgs always overwrites it
	 * from spId.
	 */
	private String applicationId;
	
	public String getDatabaseName()
	{
		return databaseName;
	}
	
	public void setDatabaseName(String databaseName)
	{
		this.databaseName = databaseName;
	}
	
	public String getApplicationId()
	{
		return applicationId;
	}
	
	public void setApplicationId(String applicationId)
	{
		this.applicationId = applicationId;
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
		
		String url = "jdbc:mysql://" + server + ":" + port + "/" + databaseName + "?useUnicode=true&characterEncoding=gbk";
		
		initConnectionPool("mysql", url, "org.gjt.mm.mysql.Driver");
		
		startReceive();
	}
	
	@Override
	public void ping() throws IOException, SmsException
	{
	}
	
	public void initArgs(Map<String, Object> args)
	{
		this.applicationId = StringUtils.toString(args.get("spId"));
		Object nodeId = args.get("nodeId");
		// A null or empty nodeId keeps the current database name.
		if (nodeId != null && !"".equals(nodeId))
			databaseName = StringUtils.toString(nodeId);
	}
	
	public void setSpNumber(String spNumber)
	{
	}
	
	public void sendSms(Mt sms, SmsSendCallback callback) throws IOException, SmsException
	{
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		// A new UUID per message is both the row's sismsid and the id passed to the callback;
		// receiveMr returns sismsid as the message id, which ties each report to its send.
		String smsId = CommonUtils.uuid();
		
		try
		{
			
			connection = pool.get();
			connection.setAutoCommit(false);
			connection.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
			
			pstmt = connection.prepareStatement("insert into sms_outbox(sismsid,extcode,destaddr,messagecontent,reqdeliveryreport,msgfmt,sendmethod,requesttime,applicationid)values(?,?,?,?,?,?,?,now(),?)");
			pstmt.setString(1, smsId);
			// A null serial is stored as an empty extcode.
			pstmt.setString(2, sms.getSerial() == null ? "" : sms.getSerial());
			// Phones are joined with semicolons here, not commas.
			pstmt.setString(3, StringUtils.concat(sms.getTargetPhone(), ";"));
			pstmt.setString(4, sms.getContent());
			pstmt.setInt(5, 1);
			pstmt.setInt(6, 15);
			pstmt.setInt(7, 0);
			pstmt.setString(8, applicationId);
			pstmt.executeUpdate();
			
			connection.commit();
			this.callback(smsId, callback);
			connection.setAutoCommit(true);
			
		}
		catch (Throwable ex)
		{
			// On any failure the insert is rolled back, a failing rollback is ignored, and the
			// exception goes to the callback rather than being thrown.
			if (connection != null)
			{
				try
				{
					connection.rollback();
				}
				catch (Throwable ex1)
				{
				}
			}
			
			this.callback(ex, callback);
		}
		finally
		{
			IOUtils.close(rs, pstmt, connection);
		}
		
	}
	
	public List<Mr> receiveMr() throws Exception
	{
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try
		{
			connection = pool.get();
			
			List<Mr> mrs = new ArrayList<Mr>();
			
			// Takes at most 30 rows of this application whose status is set and not yet
			// 'received', oldest senttime first with smsid breaking ties; the next call picks up
			// the following rows.
			pstmt = connection.prepareStatement("select smsid,gwsmsid,sismsid,destaddr,smsstatus,statustime from sms_sent where smsstatus is not null and smsstatus<>'received' and applicationid=? order by senttime,smsid limit 30");
			pstmt.setString(1, applicationId);
			rs = pstmt.executeQuery();
			
			List<String> smsIds = null;
			while (rs.next())
			{
				if (smsIds == null)
					smsIds = new ArrayList<String>(30);
				smsIds.add(rs.getString(1));
				
				Mr mr = new Mr();
				mr.setMessageId(rs.getString(3));
				String phone = rs.getString(4);
				// A leading 86 is cut off, so 8612345 becomes 12345; a null destaddr throws here
				// and ends up wrapped in SmsException.
				if (phone.startsWith("86"))
					phone = phone.substring(2);
				mr.setTargetPhone(phone);
				mr.setTime(rs.getTimestamp(6));
				
				String smsstatus = rs.getString(5);
				// Only DeliveryToTerminal and DELIVRD count as success; any other status text
				// becomes the error, and the time is set in both cases.
				if (!"DeliveryToTerminal".equals(smsstatus) && !"DELIVRD".equals(smsstatus))
				{
					mr.setError(smsstatus);
				}
				
				mrs.add(mr);
			}
			IOUtils.close(rs, pstmt);
			
			rs = null;
			pstmt = null;
			
			// Each returned row is marked 'received' by smsid in one batch, which drops it from
			// the next query.
			if (smsIds != null && smsIds.size() > 0)
			{
				pstmt = connection.prepareStatement("update sms_sent set smsstatus='received' where smsid=?");
				for (String smsId : smsIds)
				{
					pstmt.setString(1, smsId);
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
			
			return mrs;
		}
		catch (Throwable ex)
		{
			if (connection != null)
			{
				try
				{
					connection.rollback();
				}
				catch (Throwable ex1)
				{
				}
			}
			
			throw new SmsException(ex);
		}
		finally
		{
			IOUtils.close(rs, pstmt, connection);
		}
		
	}
	
	public List<Mo> receiveMo() throws Exception
	{
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			connection = pool.get();
			
			List<Mo> mos = new ArrayList<Mo>();
			
			List<String> messageIds = null;
			
			// Takes at most 30 rows with a receivetime after 1980-01-01 whose msgfmt is not 27,
			// oldest first with massmsid breaking ties.
			pstmt = connection.prepareStatement("select massmsid,extcode,sourceaddr,receivetime,messagecontent,msgfmt from sms_inbox where receivetime >'1980-01-01' and msgfmt<>27 order by receivetime,massmsid limit 30");
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				if (messageIds == null)
					messageIds = new ArrayList<String>();
				messageIds.add(rs.getString(1));
				
				Mo mo = new Mo();
				String serial = rs.getString(2);
				// An empty or null extcode is reported as the literal text "null".
				if (StringUtils.isEmpty(serial))
					serial = "null";
				mo.setSerial(serial);
				mo.setSrcPhone(rs.getString(3));
				mo.setTime(rs.getTimestamp(4));
				mo.setContent(rs.getString(5));
				
				mos.add(mo);
			}
			IOUtils.close(rs, pstmt);
			rs = null;
			pstmt = null;
			
			// Setting msgfmt to 27 marks these rows so the select above skips them on later calls.
			if (messageIds != null && messageIds.size() > 0)
			{
				pstmt = connection.prepareStatement("update sms_inbox set msgfmt=27 where massmsid=?");
				for (String messageId : messageIds)
				{
					pstmt.setString(1, messageId);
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
			
			return mos;
		}
		catch (Throwable ex)
		{
			if (connection != null)
			{
				try
				{
					connection.rollback();
				}
				catch (Throwable ex1)
				{
				}
			}
			
			throw new SmsException(ex);
		}
		finally
		{
			IOUtils.close(rs, pstmt, connection);
		}
		
	}
}
