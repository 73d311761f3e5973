/*
 * Describes a GET request for one user's saved forecast, identified by uid and parsed into a
 * Forecast by MyForecastParser.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.MyForecastParser;
import com.welvonia.model.Forecast;

public class MyForecastMethod extends BaseServiceMethod<Forecast> {
    public MyForecastMethod(String uid) {
        super(uid);
        // A single name paired with the single uid value passed to super.
        parameterNames = new String[] { "uid" };
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.GET;
    }

    @Override
    public ApiResponseParser<Forecast> getParser() {
        return new MyForecastParser();
    }

    @Override
    public String getUri() {
        return "my/forecasts.xml";
    }

}
