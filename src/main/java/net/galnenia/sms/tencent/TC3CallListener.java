/*
 * Signs each TCSmsApi request before it is sent. beforeCall feeds the HTTP method, the body, the
 * credentials held on the API proxy, and the URL's host, path and query into a TC3Authorization.
 * It then copies the resulting Authorization value, the Host and the timestamp onto the request as
 * headers. afterCall leaves responses untouched.
 */
package net.galnenia.sms.tencent;

import java.net.URL;

import net.galnenia.commons.httpclient.HttpRequest;
import net.galnenia.commons.httpclient.HttpResponse;
import net.galnenia.commons.util.StringUtils;
import net.galnenia.commons.util.io.CacheData;
import net.galnenia.nest.restful.CallListener;
import net.galnenia.nest.restful.CallMethod;
import net.galnenia.nest.restful.ServiceCall;

public class TC3CallListener implements CallListener {

    /**
     * This stateless shared instance is what TCSmsClient.init sets on its ServiceCall.
     */
    public static final TC3CallListener INSTANCE = new TC3CallListener();

    @Override
    public void beforeCall(ServiceCall call, CallMethod method, HttpRequest request, CacheData content, String contentType) throws Exception {
        TC3Authorization authorization = new TC3Authorization();
        authorization.setMethod(method.getHttpMethod().name());
        authorization.setContent(content);
        // The cast ties this listener to TCSmsApi proxies, and the credentials are whatever login
        // last stored there.
        TCSmsApi api = (TCSmsApi) call.getObj();
        authorization.setSecretId(api.getSecretId());
        authorization.setSecretKey(api.getSecretKey());
        URL url = new URL(request.getURL());
        String host = url.getHost();
        authorization.addHeader("host", host);
        authorization.addHeader("content-type", contentType);
        String path = url.getPath();
        // An empty path or query is skipped rather than set.
        if (!StringUtils.isEmpty(path)) {
            authorization.setUri(path);
        }
        String query = url.getQuery();
        if (!StringUtils.isEmpty(query)) {
            authorization.setQueryString(query);
        }
        String authorizationValue = authorization.getAuthorization();
        request.addHeader("Host", host);
        request.addHeader("Authorization", authorizationValue);
        // The timestamp header is read from the same authorization object that produced the
        // signature.
        request.addHeader("X-TC-Timestamp", authorization.getTimestamp());
    }

    @Override
    public void afterCall(ServiceCall call, CallMethod method, HttpResponse response, CacheData content, long consume) throws Exception {
    }
}
