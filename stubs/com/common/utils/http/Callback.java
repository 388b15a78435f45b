// Stand-in for the maker's utility library com.common.utils (no registry serves it): the answer to HttpUtils.post.
package com.common.utils.http;

import java.io.IOException;

public interface Callback {
    void onFailure(Request request, IOException e);

    void onResponse(Response response);
}
