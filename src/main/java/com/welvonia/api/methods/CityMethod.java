/*
 * Describes a GET lookup of a single City at a fixed path, parsed by CityParser. The request takes
 * either a latitude/longitude pair or a zip code. Each constructor sets the names in the same
 * order as the values it passes to super.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.CityParser;
import com.welvonia.model.City;

public class CityMethod extends BaseServiceMethod<City> {

    public CityMethod(String latitude, String longitude) {
        super(latitude, longitude);
        // The order follows super(latitude, longitude), so swapping the arguments would also swap
        // the values sent under each name.
        parameterNames = new String[] { "latitude", "longitude" };
    }

    public CityMethod(String zipCode) {
        super(zipCode);
        parameterNames = new String[] { "zipcode" };
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.GET;
    }

    @Override
    public ApiResponseParser<City> getParser() {
        return new CityParser();
    }

    @Override
    public String getUri() {
        return "/find/city.xml";
    }

}
