// Stand-in for the LINE SDK (com.linecorp.linesdk.auth): the result of a sign-in.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

public class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final LineCredential lineCredential;
    private final String errorData;

    public LineLoginResult(LineApiResponseCode responseCode, LineCredential lineCredential, String errorData) {
        this.responseCode = responseCode;
        this.lineCredential = lineCredential;
        this.errorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineCredential getLineCredential() {
        return lineCredential;
    }

    /**
     * This is a plain String here, while the LINE SDK returns a LineApiError.
     */
    public String getErrorData() {
        return errorData;
    }
}
