// Stand-in for the LINE SDK's login result.
package com.linecorp.linesdk.auth;

public class LineLoginResult {
    public enum ResponseCode {
        SUCCESS, CANCEL, INTERNAL_ERROR
    }

    private final ResponseCode code;
    private final String token;
    private final String userId;
    private final String error;

    LineLoginResult(ResponseCode code, String token, String userId, String error) {
        this.code = code;
        this.token = token;
        this.userId = userId;
        this.error = error;
    }

    public ResponseCode getResponseCode() {
        return code;
    }

    /**
     * Returns this, where the SDK gives a LineCredential; getAccessToken and getLineProfile
     * likewise return this.
     */
    public LineLoginResult getLineCredential() {
        return this;
    }

    public LineLoginResult getAccessToken() {
        return this;
    }

    public String getTokenString() {
        return token;
    }

    public LineLoginResult getLineProfile() {
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public String getErrorData() {
        return error;
    }
}
