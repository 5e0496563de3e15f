// Stand-in for the IronSource SDK (ad service, not rebuilt): an error reported to listeners.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final String message;

    public IronSourceError(String message) {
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
