/*
 * Receives gateway callbacks over GET or POST, reads the body as UTF-8 JSON into a MasResult, and
 * turns it into either a delivery report (Mr) or an inbound message (Mo) for a client registered
 * through the static setter. If registerClient has not been called, each payload is still parsed
 * but nothing is dispatched. Any exception is logged and answered with HTTP 500.
 */
package net.galnenia.sms.mas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.galnenia.commons.util.DateUtils;
import net.galnenia.commons.util.StringUtils;
import net.galnenia.commons.util.SystemConfig;
import net.galnenia.commons.util.json.JsonParser;
import net.galnenia.sms.Mo;
import net.galnenia.sms.Mr;

public class MasServlet extends HttpServlet {

	private static final long serialVersionUID = -7405713058394276184L;

	/**
	 * Shared by every servlet instance; a null value makes process skip dispatch after parsing.
	 */
	private static MasClient CLIENT;

	public static void registerClient(MasClient client) {
		CLIENT = client;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		process(request, response);
	}


	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		process(request, response);
	}


	protected void process(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			if (request.getCharacterEncoding() == null) {
				request.setCharacterEncoding("UTF-8");
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
			StringBuilder sb = new StringBuilder("");
			String temp;
			// readLine strips line terminators, so a multi-line body is joined with its line
			// breaks removed.
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
			}
			br.close();

			MasResult result = new JsonParser(sb.toString()).parse(MasResult.class);
			if (CLIENT != null) {
				// A report status wins over an add serial, so a payload carrying both is handled
				// only as a report; a payload with neither is parsed and dropped.
				if (StringUtils.isNotEmpty(result.getReportStatus())) {// 推送状态报告
					Mr mr = new Mr();
					mr.setTime(DateUtils.toDate(result.getReceiveDate()));
					mr.setTargetPhone(result.getMobile());
					mr.setMessageId(result.getMsgGroup());
					// Only the status "CM:0000" yields a null error; any other status copies the
					// error code, even when that code is empty.
					mr.setError("CM:0000".equals(result.getReportStatus()) ? null : result.getErrorCode());
					CLIENT.processMr(mr);

				}
				else if (StringUtils.isNotEmpty(result.getAddSerial())) {// 推送上行信息
					Mo mo = new Mo();
					mo.setSrcPhone(result.getMobile());
					mo.setContent(result.getSmsContent());
					mo.setSerial(result.getAddSerial());
					mo.setTime(DateUtils.toDate(result.getSendTime()));
					CLIENT.processMo(mo);
				}
			}

		}
		catch (Exception e) {
			SystemConfig.error(e);
			// The exception's message becomes the error text of the 500 response.
			response.sendError(500, e.getMessage());
		}
	}
}
