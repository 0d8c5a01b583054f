// Stand-in for the maker's net.galnenia.nest.restful library (not available): a call that failed, or whose answer said it failed.
package net.galnenia.nest.restful;

public class RestfulException extends RuntimeException {
    public RestfulException(String message) {
        super(message);
    }

    public RestfulException(Throwable cause) {
        super(cause);
    }
}
