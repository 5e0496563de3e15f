// Stand-in for the Amazon in-app purchasing SDK (billing service, not rebuilt): whether a purchase was delivered.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
