// Stand-in for the maker's utility library com.common.utils (no registry serves it): a 2xx answer of HttpUtils.post.
package com.common.utils.http;

public class Response {

    public final byte[] responseContent;

    public Response(byte[] responseContent) {
        this.responseContent = responseContent;
    }
}
