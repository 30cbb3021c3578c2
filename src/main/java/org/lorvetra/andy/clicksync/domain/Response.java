/*
 * Result of one request: either success, with a data object and code SUCCESS, or an error code
 * with a message and null data. Only the two factories build it, since the constructor is private.
 */
package org.lorvetra.andy.clicksync.domain;

public class Response {
    private Object mResult;
    private String mErrorMessage;
    private ResultCode mCode;

    private Response() {
        mResult = null;
        mErrorMessage = null;
    }

    public static Response createSuccessResponse(Object result) {
        Response ret = new Response();

        ret.mResult = result;
        ret.mCode = ResultCode.SUCCESS;

        return ret;
    }

    public static Response createErrorResponse(ResultCode resultCode, String errorMessage) {
        Response ret = new Response();

        ret.mErrorMessage = errorMessage;
        ret.mCode = resultCode;

        return ret;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        // The cast is unchecked, so a wrong T only fails with a ClassCastException where the
        // caller assigns the result, for example a List<Device> read as a String.
        return mResult == null ? null : (T) mResult;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public ResultCode getReturnCode() {
        return mCode;
    }

    public static enum ResultCode {
        SUCCESS,
        AUTH_ERROR,
        INTERNAL_ERROR,
    }
}
