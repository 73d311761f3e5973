/*
 * Describes a GET request for news stories, parsed into a News array by NewsSearchParser. The
 * constructors send either a "q" query, "keywords" with an optional page, or nothing at all.
 * setParameterNames can rename the values after construction.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.NewsSearchParser;
import com.welvonia.model.News;

/**
 * API call: Searches the stories.
 * 
 */
public class NewsSearchMethod extends BaseServiceMethod<News[]> {

    /**
     * Static, so it is shared by every instance and every thread that reads it.
     */
    public static boolean searchEnabled = false;

    public NewsSearchMethod(String query) {
        super(query);
        // Sent under "q", unlike the keyword forms below, which use "keywords".
        parameterNames = new String[] { "q" };
    }

    public NewsSearchMethod() {
        super();
        parameterNames = new String[] { };
    }

    public NewsSearchMethod(String keyWords, int number) {
        super(keyWords);
        parameterNames = new String[] { "keywords" };
    }

    public NewsSearchMethod(String keyWords, String page) {
        super(keyWords, page);
        // Names follow the value order, so ("storm", "2") pairs storm with keywords and 2 with
        // page.
        parameterNames = new String[] { "keywords", "page" };
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.GET;
    }

    /**
     * Replaces only the names, so the new array should match the count and order of the values the
     * constructor stored.
     */
    public void setParameterNames(String[] params) {
        parameterNames = params;
    }

    @Override
    public ApiResponseParser<News[]> getParser() {
        return new NewsSearchParser();
    }

    @Override
    public String getUri() {
        if (searchEnabled) {}
        // Every instance uses this one path, whatever its parameters.
        return "android/news.xml";
    }

}
