package com.welvonia.api.parsers;

/**
 * Reads the forecast just saved, which comes in the same shape as the user's forecasts: the first
 * "forecast" of the list.
 */
public class SaveForecastParser extends MyForecastParser {
}
