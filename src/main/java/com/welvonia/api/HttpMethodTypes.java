/*
 * GET sends parameters in the URL query, POST in a form body.
 */
package com.welvonia.api;

/**
 * The HTTP verbs the API calls use.
 */
public enum HttpMethodTypes {
    GET, POST
}
