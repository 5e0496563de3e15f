// Stand-in for the Cocos2d-x plugin's Google Play billing result (not served by any registry): a response code and message.
package org.cocos2dx.plugin.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }
    public String getMessage() { return message; }
    public boolean isSuccess() { return response == 0; }
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult " + response + ": " + message; }
}
