/*
 * Describes a POST that registers a device token and parses the reply into a MethodResult with
 * MethodResultParser.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.MethodResultParser;
import com.welvonia.model.MethodResult;

public class TokenRegisterMethod extends BaseServiceMethod<MethodResult> {
    public TokenRegisterMethod(String token) {
        super(token);
        // The single name "token" pairs with the single value passed to super.
        parameterNames = new String[] { "token" };
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.POST;
    }

    @Override
    public ApiResponseParser<MethodResult> getParser() {
        return new MethodResultParser();
    }

    @Override
    public String getUri() {
        return "/device_tokens.xml";
    }

}
