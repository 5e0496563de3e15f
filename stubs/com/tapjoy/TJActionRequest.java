// Stand-in for the Tapjoy SDK (ad service, not rebuilt): a purchase or reward request from content.
package com.tapjoy;

public interface TJActionRequest {
}
