/*
 * Checked exception that carries a numeric error code next to its message; the code is kept on the
 * instance, and the message goes to Exception.
 */
package com.welvonia.api.exceptions;

public class ApiHttpException extends Exception {

    private static final long serialVersionUID = 8929036075430805884L;

    private int errorCode;

    public ApiHttpException(int code, String message) {
        super(message);
        // The code is kept only in this private field and is not part of the message text.
        errorCode = code;
    }

    @Override
    public String getLocalizedMessage() {
        return super.getLocalizedMessage();
    }

}
