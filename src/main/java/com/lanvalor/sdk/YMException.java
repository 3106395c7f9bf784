/*
 * Unchecked SDK error that carries an ErrorCode next to its message, so callers can branch on the
 * code rather than on the text.
 */
package com.lanvalor.sdk;

public class YMException extends RuntimeException {

    public enum ErrorCode{
        NETWORK_ERROR,
        INVALID_REQUEST,
        INTERNAL_ERROR
    }


    private ErrorCode errorCode;

    public YMException(ErrorCode errorCode)
    {
        // The String constructor first sets INTERNAL_ERROR, so the next line must overwrite it;
        // e.g. NETWORK_ERROR ends with the message A network error occurred and the code
        // NETWORK_ERROR.
        this(getDescription(errorCode));
        this.errorCode = errorCode;
    }

    public YMException(String detailMessage) {
        super(detailMessage);
        // A message-only exception reports INTERNAL_ERROR.
        errorCode = ErrorCode.INTERNAL_ERROR;
    }

    private static String getDescription(ErrorCode errorCode)
    {
        String exceptionDesc = "An undefined error occurred";
        switch (errorCode)
        {
            case NETWORK_ERROR :
                exceptionDesc = "A network error occurred";
                break;
            case INVALID_REQUEST:
                exceptionDesc = "Ad request was invalid";
                break;
            case INTERNAL_ERROR:
                exceptionDesc = "An internal error occurred";
                break;

        }

        return exceptionDesc;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
