/*
 * Checked exception used as the general failure type for API calls; it adds nothing beyond
 * Exception itself.
 */
package com.welvonia.api.exceptions;

/**
 * Common Api exception
 * 
 */
public class ApiError extends Exception {

    private static final long serialVersionUID = 6674321322060382664L;

}
