/*
 * Describes a GET request for events, parsed into an Event array by EventBrowseParser, that can be
 * built from many subsets of filters. The request goes to one of two endpoints depending on the
 * parameter names. If any name is "keywords", the search endpoint is used; otherwise it goes to
 * the forecast event listing. Each constructor sets names in the same order as the values it
 * passes to super. setParameterNames can replace them later, which also changes the endpoint
 * getUri picks.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.EventBrowseParser;
import com.welvonia.model.Event;

public class EventBrowseMethod extends BaseServiceMethod<Event[]> {
    /**
     * All nine filters are passed as strings. Their order must match the name list below
     * one-for-one, for example longitude before latitude.
     */
    public EventBrowseMethod(String date, String limit, String keywords, String longitude, String latitude,
            String zipCode, String categories, String numDays, String showFuture) {
        super(date, limit, keywords, longitude, latitude, zipCode, categories, numDays, showFuture);
        parameterNames = new String[] { "date", "limit", "keywords", "longitude", "latitude", "zip_code",
                "categories", "num_days", "show_future" };
    }

    public EventBrowseMethod() {
        super();
        parameterNames = new String[] { };
    }

    public EventBrowseMethod(String keyWords) {
        super(keyWords);
        parameterNames = new String[] { "keywords" };
    }

    public EventBrowseMethod(String date, String categories) {
        super(date, categories);
        // No "keywords" name, so this form goes to "android/forecast/events.xml".
        parameterNames = new String[] { "date", "categories" };
    }

    public EventBrowseMethod(String date, String categories, String zipCode) {
        super(date, categories, zipCode);
        parameterNames = new String[] { "date", "categories", "zip_code" };
    }

    public EventBrowseMethod(String date, String keywords, String zipCode, String showFuture) {
        super(date, keywords, zipCode, showFuture);
        // Includes "keywords", so this form goes to "events.xml".
        parameterNames = new String[] { "date", "keywords", "zip_code", "show_future" };
    }

    /**
     * Replaces the names while leaving the values unchanged, so the new array must line up with
     * the constructor's values. It must also be non-null, because getUri loops over it.
     */
    public void setParameterNames(String[] params) {
        parameterNames = params;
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
        //If event search is performed, use searching api
        Boolean isSearch = false;
        // Scans the names until the first "keywords" match. For example, ("keywords") selects
        // "events.xml", while the no-argument form's empty array selects
        // "android/forecast/events.xml".
        for(String s: parameterNames) {
            // The comparison ignores case, so "Keywords" also counts as a search.
            if(s.equalsIgnoreCase("keywords")) {
                isSearch = true;
                break;
            }
        }
        return isSearch ? "events.xml" : "android/forecast/events.xml";
    }

}
