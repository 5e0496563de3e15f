// Stand-in for the IronSource SDK (ad service, not rebuilt): an error reported to listeners.
package com.ironsource.mediationsdk.logger;

public class b {
    private final String message;

    public b(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IronSourceError: " + message;
    }
}
