/*
 * Describes a GET request for one user's profile: the single uid value both names the parameter
 * and fills the path, and UserProfileParser turns the reply into a UserEntity.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.UserProfileParser;
import com.welvonia.model.UserEntity;

public class UserProfileMethod extends BaseServiceMethod<UserEntity> {

	public UserProfileMethod(String uid) {
		super(uid);
		parameterNames = new String[]{"uid"};
	}

	@Override
	public HttpMethodTypes getMethodType() {
		return HttpMethodTypes.GET;
	}

	@Override
	public ApiResponseParser<UserEntity> getParser() {
		return new UserProfileParser();
	}

	@Override
	public String getUri() {
        // A parameters[0] of 42 yields /users/42.xml.
        return "/users/" + parameters[0] + ".xml";
	}

}
