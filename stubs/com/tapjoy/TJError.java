// Stand-in for the Tapjoy SDK (ad service, not rebuilt): why a content request failed.
package com.tapjoy;

public class TJError {
    public final String message;

    public TJError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "TJError: " + message;
    }
}
