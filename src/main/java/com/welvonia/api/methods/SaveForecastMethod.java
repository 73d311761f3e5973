/*
 * Describes a POST that saves a named forecast for a user and parses the reply into a Forecast
 * with SaveForecastParser. The six values are the uid, name, city id, keywords, radius and number
 * of days, all passed as strings.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.SaveForecastParser;
import com.welvonia.model.Forecast;

public class SaveForecastMethod extends BaseServiceMethod<Forecast> {
    public SaveForecastMethod(String uid, String forecastName, String forecastCityId, String forecastKeywords,
            String forecastRadius, String forecastNumberOfDays) {
        super(uid, forecastName, forecastCityId, forecastKeywords, forecastRadius, forecastNumberOfDays);
        // Apart from uid, all names are nested under forecast[...]. Their order matches the super
        // call exactly, so the constructor's argument order decides which value goes under which
        // name.
        parameterNames = new String[] { "uid", "forecast[name]", "forecast[city_id]", "forecast[keywords]",
                "forecast[radius]", "forecast[number_of_days]" };
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.POST;
    }

    @Override
    public ApiResponseParser<Forecast> getParser() {
        return new SaveForecastParser();
    }

    @Override
    public String getUri() {
        return "/forecasts.xml";
    }

}
