/*
 * Describes a POST that records a like on an item, named by its type and id, for the user given by
 * uid. The reply is parsed into a Like by LikeParser.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.LikeParser;
import com.welvonia.model.Like;

/**
 * Used to give the user likes or unlikes.
 * 
 */
public class LikeMethod extends BaseServiceMethod<Like> {
    public LikeMethod(String likableType, String likableId, String uid) {
        super(likableType, likableId, uid);
        // Names are in the constructor's argument order: type, then id, then uid.
        parameterNames = new String[] { "likeable_type", "likeable_id", "uid" };
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.POST;
    }

    @Override
    public ApiResponseParser<Like> getParser() {
        return new LikeParser();
    }

    @Override
    public String getUri() {
        return "/likes.xml";
    }

}
