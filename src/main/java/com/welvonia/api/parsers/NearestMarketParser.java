package com.welvonia.api.parsers;

/**
 * Reads the market nearest to a zip code, which comes in the same shape as the city lookup:
 * {@code <city><name>Baltimore</name><zip_code>21201</zip_code></city>}.
 */
public class NearestMarketParser extends CityParser {
}
