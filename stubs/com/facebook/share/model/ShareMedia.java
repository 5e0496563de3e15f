// Stand-in for the Facebook SDK (sharing, not rebuilt): a photo or video in ShareMediaContent.
package com.facebook.share.model;

public abstract class ShareMedia {
}
