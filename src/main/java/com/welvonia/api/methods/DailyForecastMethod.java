/*
 * Describes a GET request for daily forecast events, parsed into an Event array by
 * EventBrowseParser. It can be built with a date and zip code, with only a zip code, or with no
 * values. Each constructor pairs its values with names listed in the same order.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.EventBrowseParser;
import com.welvonia.model.Event;

public class DailyForecastMethod extends BaseServiceMethod<Event[]> {
    public DailyForecastMethod(String date, String zipCode) {
        super(date, zipCode);
        // The date comes first here, so the one-argument form below is for a zip code alone and
        // must not be given a date.
        parameterNames = new String[] { "date", "zip_code" };
    }

    public DailyForecastMethod(String zipCode) {
        super(zipCode);
        parameterNames = new String[] { "zip_code" };
    }

    public DailyForecastMethod() {
        super();
        // An empty name list matches the empty parameters array from super().
        parameterNames = new String[] { };
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.GET;
    }

    @Override
    public ApiResponseParser<Event[]> getParser() {
        return new EventBrowseParser();
    }

    @Override
    public String getUri() {
        return "daily/forecast.xml";
    }

}
