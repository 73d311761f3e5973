/*
 * Describes a GET request for the list of active blogs that takes no parameters.
 * BaseServiceMethod.execute sends it through a WebServiceWorker, and a new BlogParser turns the
 * reply into a Blog array.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.BlogParser;
import com.welvonia.model.Blog;

/**
 * This API call is for listing active blogs.
 * 
 */
public class ActiveBlogsMethod extends BaseServiceMethod<Blog[]> {

    public ActiveBlogsMethod() {
        // Calling super() with no arguments passes an empty varargs array, because the private
        // no-argument constructor is not reachable here; parameterNames is never set.
        super();
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.GET;
    }

    @Override
    public ApiResponseParser<Blog[]> getParser() {
        return new BlogParser();
    }

    @Override
    public String getUri() {
        return "/blogs.xml";
    }

}
