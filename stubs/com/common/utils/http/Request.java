// Stand-in for the maker's utility library com.common.utils (no registry serves it): a request of HttpUtils.post.
package com.common.utils.http;

import java.util.Map;

public class Request {

    public final String url;
    public final Map<String, String> headers;
    public final String body;

    public Request(String url, Map<String, String> headers, String body) {
        this.url = url;
        this.headers = headers;
        this.body = body;
    }
}
