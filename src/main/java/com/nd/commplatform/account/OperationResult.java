/*
 * Mutable success flag and message pair; success starts false and message null until the setters
 * run.
 */
package com.nd.commplatform.account;

public class OperationResult {

    private boolean success;
    private String message;

    public void setMessage(String msg) {
        message = msg;
    }

    public void setSuccess(boolean flag) {
        success = flag;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
