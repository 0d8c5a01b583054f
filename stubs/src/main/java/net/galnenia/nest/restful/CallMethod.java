// Stand-in for the maker's net.galnenia.nest.restful library (not available): the Java method of a call and its @Call.
package net.galnenia.nest.restful;

import java.lang.reflect.Method;

public class CallMethod {
    private final Method method;
    private final Call call;

    CallMethod(Method method) {
        this.method = method;
        this.call = method.getAnnotation(Call.class);
    }

    public Method getMethod() {
        return method;
    }

    public HttpMethod getHttpMethod() {
        return call.method();
    }
}
