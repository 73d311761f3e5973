/*
 * Describes a POST request that registers a user. It sends login, password, password confirmation
 * and email under bracketed user[...] form names, and hands the reply to UserRegisterParser to
 * build a UserEntity.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.UserRegisterParser;
import com.welvonia.model.UserEntity;

public class UserRegisterMethod extends BaseServiceMethod<UserEntity> {

    public UserRegisterMethod(String login,String password,String passwordConfirmation,String email) {
        super(login,password,passwordConfirmation,email);
        // Names follow the order of the values passed to super, so each position pairs one name
        // with one value.
        parameterNames = new String[]{"user[login]","user[password]","user[password_confirmation]","user[email]"};
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.POST;
    }

    @Override
    public ApiResponseParser<UserEntity> getParser() {
        return new UserRegisterParser();
    }

    @Override
    public String getUri() {
        return "users.xml";
    }

}
