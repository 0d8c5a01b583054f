// Stand-in for the maker's net.galnenia.nest.restful library (not available): logs each call's request and answer.
package net.galnenia.nest.restful;

import java.util.logging.Logger;

import net.galnenia.commons.httpclient.HttpRequest;
import net.galnenia.commons.httpclient.HttpResponse;
import net.galnenia.commons.util.io.CacheData;

public class CallLog implements CallListener {
    private static final Logger LOG = Logger.getLogger(CallLog.class.getName());

    @Override
    public void beforeCall(ServiceCall call, CallMethod method, HttpRequest request, CacheData content, String contentType) {
        LOG.info(method.getHttpMethod() + " " + request.getURL() + (content == null ? "" : " " + content));
    }

    @Override
    public void afterCall(ServiceCall call, CallMethod method, HttpResponse response, CacheData content, long consume) {
        LOG.info("answer in " + consume + "ms: " + content);
    }
}
