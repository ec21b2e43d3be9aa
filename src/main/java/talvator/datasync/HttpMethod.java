/*
 * Names the five HTTP request methods: DELETE, GET, PUT, POST and HEAD.
 */
package talvator.datasync;

public enum HttpMethod {
    DELETE,
    GET,
    PUT,
    POST,
    HEAD
}
