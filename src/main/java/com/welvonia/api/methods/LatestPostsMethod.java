/*
 * Describes a GET request for a blog's latest posts, parsed into a Post array by PostParser. It
 * always sends a blog id and a limit, and the one-argument constructor fills the limit in.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.PostParser;
import com.welvonia.model.Post;

/**
 * API call: Latest Posts for a blog.
 * 
 */
public class LatestPostsMethod extends BaseServiceMethod<Post[]> {

    public LatestPostsMethod(String blogID) {
        // The limit defaults to "10" when only a blog id is given, so ("7") sends blog_id=7 and
        // limit=10.
        super(blogID, "10");
        parameterNames = new String[] { "blog_id", "limit" };
    }

    public LatestPostsMethod(String blogID, String limit) {
        super(blogID, limit);
        parameterNames = new String[] { "blog_id", "limit" };
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.GET;
    }

    @Override
    public ApiResponseParser<Post[]> getParser() {
        return new PostParser();
    }

    @Override
    public String getUri() {
        return "/posts.xml";
    }

}
