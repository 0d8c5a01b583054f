// Stand-in for the maker's net.galnenia.nest.restful library (not available): told before and after each call.
package net.galnenia.nest.restful;

import net.galnenia.commons.httpclient.HttpRequest;
import net.galnenia.commons.httpclient.HttpResponse;
import net.galnenia.commons.util.io.CacheData;

public interface CallListener {
    /** content is the body sent, null for none */
    void beforeCall(ServiceCall call, CallMethod method, HttpRequest request, CacheData content, String contentType) throws Exception;

    /** content is the body of the answer; consume the milliseconds the call took */
    void afterCall(ServiceCall call, CallMethod method, HttpResponse response, CacheData content, long consume) throws Exception;
}
