/*
 * Describes a POST that logs a user in with a login name and password, parsed into a UserEntity by
 * UserLoginParser.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.UserLoginParser;
import com.welvonia.model.UserEntity;

public class UserLoginMethod extends BaseServiceMethod<UserEntity> {
    public UserLoginMethod(String userName, String password) {
        super(userName, password);
        // Both names are nested under user[...], and they follow the order of super(userName,
        // password).
        parameterNames = new String[] { "user[login]", "user[password]" };
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.POST;
    }

    @Override
    public ApiResponseParser<UserEntity> getParser() {
        return new UserLoginParser();
    }

    @Override
    public String getUri() {
        return "session.xml";
    }

}
