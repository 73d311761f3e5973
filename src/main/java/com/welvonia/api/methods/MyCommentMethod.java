package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.MyCommentParser;
import com.welvonia.model.Comment;

/**
 * This is used to get all the comments given by the user. User is identified by
 * the unique id UID
 * 
 */
public class MyCommentMethod extends BaseServiceMethod<Comment[]> {
    public MyCommentMethod(String uid) {
        super(uid);
        // uid is the only value; it selects whose comments are listed.
        parameterNames = new String[] { "uid" };
    }

    @Override
    public String getUri() {
        // Relative path with no leading slash.
        return "my/comments.xml";
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.GET;
    }

    @Override
    public ApiResponseParser<Comment[]> getParser() {
        return new MyCommentParser();
    }
}
