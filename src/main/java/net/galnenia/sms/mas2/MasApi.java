/*
 * Declares the calls of the second gateway API as abstract methods, each bound by @Call to a POST
 * path. The class annotations set the body encoder and the response fields that decide success and
 * carry the failure message.
 */
package net.galnenia.sms.mas2;

import java.util.List;

import net.galnenia.nest.restful.Base64JsonBodyEncoder;
import net.galnenia.nest.restful.BodyEncoder;
import net.galnenia.nest.restful.Call;
import net.galnenia.nest.restful.Fail;
import net.galnenia.nest.restful.HttpMethod;

@BodyEncoder(Base64JsonBodyEncoder.class)
@Fail(code = "success", successCode = "true", message = "rspcod")
public abstract class MasApi {

	@Call(path = "/sms/submit", method = HttpMethod.POST)
	public abstract SubmitRes submit(SubmitReq req) throws Exception;

	@Call(path = "/sms/tmpsubmit", method = HttpMethod.POST)
	public abstract SubmitRes tempSubmit(TmpSubmitReq req) throws Exception;

	/**
	 * Report and deliver queries send the same MasReq and each returns a list.
	 */
	@Call(path = "/sms/report", method = HttpMethod.POST)
	public abstract List<Report> report(MasReq req) throws Exception;

	@Call(path = "/sms/deliver", method = HttpMethod.POST)
	public abstract List<Deliver> deliver(MasReq req) throws Exception;
}
