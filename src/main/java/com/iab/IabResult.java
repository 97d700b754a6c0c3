/*
 * Wraps a numeric response code with a readable message; a code of 0 alone means success.
 */
package com.iab;

public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A null, empty or whitespace-only message is replaced by the code's description.
        // Otherwise the description is appended, so the message "timeout" becomes "timeout
        // (response: <description>)".
        if (message == null || message.trim().length() == 0) {
            mMessage = MyHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + MyHelper.getResponseDesc(response) + ")";
        }
    }
    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() {
        return !isSuccess();
    }
    public String toString() { return "IabResult: " + getMessage(); }
}
