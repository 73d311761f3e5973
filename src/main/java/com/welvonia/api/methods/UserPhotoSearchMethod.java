/*
 * Describes a GET request for a user's photos by uid, parsed into a UserEntity by
 * UserPhotoSearchParser.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.UserPhotoSearchParser;
import com.welvonia.model.UserEntity;

public class UserPhotoSearchMethod extends BaseServiceMethod<UserEntity> {
    public UserPhotoSearchMethod(String uid) {
        super(uid);
        parameterNames = new String[] { "uid" };
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.GET;
    }

    @Override
    public ApiResponseParser<UserEntity> getParser() {
        return new UserPhotoSearchParser();
    }

    @Override
    public String getUri() {
        // Same path as UserPhotoSaveMethod; the two requests differ only in using GET here instead
        // of POST.
        return "user_photos.xml";
    }

}
