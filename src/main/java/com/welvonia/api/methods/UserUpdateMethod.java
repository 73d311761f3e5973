/*
 * Describes a request on one user's record, keyed by uid, with an optional set of profile fields
 * under user[...] names. UserUpdateParser turns the reply into a UserEntity.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.UserUpdateParser;
import com.welvonia.model.UserEntity;

public class UserUpdateMethod extends BaseServiceMethod<UserEntity> {

    public UserUpdateMethod(String uid,String userFirstName,String userLastName, String zipCode,
    		String userGender,String userBirthDate) {
        super(uid,userFirstName,userLastName,zipCode,userGender,userBirthDate);
            // The six names match the six values passed to super, position by position. The uid
            // stays first because getUri reads index 0.
            parameterNames = new String[]{"uid","user[first_name]","user[last_name]","user[zip_code]","user[gender]","user[birthdate]"};
    }

    public UserUpdateMethod(String uid) {
        super(uid);
            // In the single-value form only uid is named, and getUri still builds the same path
            // from it.
            parameterNames = new String[]{"uid"};
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.GET;
    }

    @Override
    public ApiResponseParser<UserEntity> getParser() {
        return new UserUpdateParser();
    }

    @Override
    public String getUri() {
        return "/users/" + parameters[0] +".xml";
    }

}
