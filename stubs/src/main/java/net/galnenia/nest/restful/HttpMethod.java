// Stand-in for the maker's net.galnenia.nest.restful library (not available): the HTTP methods of a call.
package net.galnenia.nest.restful;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
