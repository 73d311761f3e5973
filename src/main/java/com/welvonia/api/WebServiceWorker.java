/*
 * Performs the HTTP call a ServiceMethod describes. It builds the URL from a base setting and the
 * method's path, and encodes the parameters as a query or a POST body. It checks for a 2xx status
 * and copies the whole body into memory before the connection closes. The returned stream can then
 * go to an ApiResponseParser.
 */
package com.welvonia.api;

import com.welvonia.api.exceptions.ApiHttpException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a ServiceMethod to the server and hands back the answer's body.
 */
public class WebServiceWorker {

    /**
     * The server's base URL, with a trailing slash; the system property "welvonia.server"
     * overrides it.
     */
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8089/";

    public WebServiceWorker() {
    }

    /**
     * Sends the call: GET parameters go in the query, POST parameters in a form-encoded body.
     * 
     * @param method the call to send
     * @return the whole body of a 2xx answer, read into memory
     * @throws ApiHttpException when the server answers with another status
     * @throws IOException IOException
     */
    public InputStream doRequest(ServiceMethod<?> method) throws IOException, ApiHttpException {
        // Read at each request, so a changed setting takes effect on the next call.
        String base = System.getProperty("welvonia.server", DEFAULT_SERVER);
        String uri = method.getUri();
        // Uris come with and without a leading slash; both go under the base.
        if (uri.startsWith("/")) {
            // With a base ending in a slash, "/a" and "a" both become base + "a"; an overriding
            // base must also end in a slash.
            uri = uri.substring(1);
        }
        String query = buildQuery(method.getParametersNames(), method.getParameters());
        boolean post = method.getMethodType() == HttpMethodTypes.POST;
        String address = base + uri;
        // A GET with parameters gets "?" plus the query; an empty query leaves the address bare,
        // and POST never adds it.
        if (!post && query.length() > 0) {
            address = address + "?" + query;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body is encoded as UTF-8. Fixed-length streaming sends it with that
                // Content-Length instead of buffering it in the connection.
                byte[] body = query.getBytes("UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode sends the request if it has not gone yet and waits for the status.
            int code = connection.getResponseCode();
            // Any status outside 200 to 299, such as 404 or 500, raises ApiHttpException with the
            // code and the server's message.
            if (code < 200 || code > 299) {
                throw new ApiHttpException(code, connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            // Buffered fully because the finally block disconnects; a live connection stream would
            // be unusable once this method returns.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            return new ByteArrayInputStream(bytes.toByteArray());
        } finally {
            // Runs on every path, including after the exception for a bad status.
            connection.disconnect();
        }
    }

    /**
     * Pairs names and values by index. Values without a name, and pairs with a null name or
     * value, are left out.
     */
    private String buildQuery(String[] names, Object[] values) throws IOException {
        StringBuilder query = new StringBuilder();
        if (names == null) {
            return "";
        }
        // Entries beyond the shorter array are dropped; for example, 3 names and 2 values send at
        // most 2 pairs.
        int count = Math.min(names.length, values.length);
        for (int i = 0; i < count; i++) {
            if (names[i] == null || values[i] == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            // Names and values are URL-encoded as UTF-8, with spaces becoming "+".
            query.append(URLEncoder.encode(names[i], "UTF-8"));
            query.append('=');
            query.append(URLEncoder.encode(values[i].toString(), "UTF-8"));
        }
        return query.toString();
    }
}
