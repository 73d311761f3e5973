/*
 * Describes a GET request that finds the market nearest to a zip code and parses the reply into a
 * City with NearestMarketParser.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.NearestMarketParser;
import com.welvonia.model.City;

public class NearestMarketMethod extends BaseServiceMethod<City> {
    public NearestMarketMethod(String zipCode) {
        super(zipCode);
        // Sent under "zip_code", whereas CityMethod sends its zip code as "zipcode".
        parameterNames = new String[] { "zip_code" };
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.GET;
    }

    @Override
    public ApiResponseParser<City> getParser() {
        return new NearestMarketParser();
    }

    @Override
    public String getUri() {
        return "/nearest/market.xml";
    }

}
