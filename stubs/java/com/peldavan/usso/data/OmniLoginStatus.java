/*
 * Replacement for the maker's OmniLoginStatus: the outcome of an iXpress (IMS/RACF) login.
 */
package com.peldavan.usso.data;

public class OmniLoginStatus {

    private final String userId;
    private final String token;
    private final int status;
    private final int error;
    private final String errorField;
    private final String errorMessage;

    public OmniLoginStatus(String userId, String token, int status, int error, String errorField,
                           String errorMessage) {
        this.userId = userId;
        this.token = token;
        this.status = status;
        this.error = error;
        this.errorField = errorField;
        this.errorMessage = errorMessage;
    }

    public String getToken() {
        return token;
    }

    /** 0 ok, 1 password expired, 2 wrong user id or password, 3 revoked, -1 no answer */
    public int getStatus() {
        return status;
    }

    public int getError() {
        return error;
    }

    public String getErrorField() {
        return errorField;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
