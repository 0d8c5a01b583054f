/*
 * Declares a client for a JSON-RPC style SMS service; its three abstract calls post to one path,
 * and the class annotations set the server, where results and errors are read, a method body value
 * and a hook run before calls. Annotated fields go into each request body at the given nested
 * paths. beforeCall derives a fresh seqid and sign from the stored password and bumps id, so
 * userid and password must be set before the first call.
 */
package net.galnenia.sms.yyx;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.galnenia.commons.security.SecurityUtils;
import net.galnenia.commons.util.DateUtils;
import net.galnenia.commons.util.StringUtils;
import net.galnenia.nest.restful.BeforeCall;
import net.galnenia.nest.restful.BodyValue;
import net.galnenia.nest.restful.Call;
import net.galnenia.nest.restful.Fail;
import net.galnenia.nest.restful.HttpMethod;
import net.galnenia.nest.restful.Prefix;
import net.galnenia.nest.restful.RequestBody;
import net.galnenia.nest.restful.Return;
import net.galnenia.nest.restful.Server;

@Return("result")
@Server("http://203.0.113.4:8002")
@Fail(code = "error.code", message = "error.message")
@BeforeCall("beforeCall")
@Prefix("/sms3_api/jsonapi")
@BodyValue(name = "method", value = "${methodName}")
public abstract class YyxApi {

    /**
     * Password fields carry no body annotation, so only the derived sign, never the password or
     * its hash, is sent.
     */
    @RequestBody("params.userid")
    private String userid;

    private String password;

    /**
     * Lowercase MD5 of password, computed on the first beforeCall and reused afterwards; a later
     * setPassword leaves it unchanged.
     */
    private String md5Password;

    @RequestBody("params.seqid")
    private String seqid;

    @RequestBody("params.sign")
    private String sign;

    /**
     * Starts at 0 and is incremented before each request, so the first request sends 1.
     */
    @RequestBody("id")
    private int id = 0;

    private DateFormat dateFormat = DateUtils.getDateFormat("yyMMddHHmmss");

    private Random random = new Random();

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSeqid() {
        return seqid;
    }

    public void setSeqid(String seqid) {
        this.seqid = seqid;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Call(path = "/jsonrpc2.jsp", method = HttpMethod.POST)
    public abstract List<SubmitResult> send(@RequestBody("params.submit") Submit... submits) throws Exception;

    /**
     * report and upmsg send only the shared fields refreshed by beforeCall.
     */
    @Call(path = "/jsonrpc2.jsp", method = HttpMethod.POST)
    public abstract List<Report> report() throws Exception;

    @Call(path = "/jsonrpc2.jsp", method = HttpMethod.POST)
    public abstract List<Upmsg> upmsg() throws Exception;

    public void beforeCall() {
        if (md5Password == null) {
            md5Password = SecurityUtils.md5(password).toLowerCase();
        }
        id++;
        // seqid: timestamp followed by a zero-padded 6-digit random number
        seqid = dateFormat.format(new Date()) + StringUtils.leftPad(Integer.toString(random.nextInt(999999)), 6, '0');
        // Sign is the lowercase MD5 of seqid followed by the hashed password, so it changes with
        // every seqid; e.g. nextInt returning 42 gives suffix 000042 after the 12-digit timestamp,
        // an 18-character seqid.
        sign = SecurityUtils.md5(seqid + md5Password).toLowerCase();
    }

}
