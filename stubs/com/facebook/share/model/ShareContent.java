// Stand-in for the Facebook SDK (sharing, not rebuilt): what a ShareDialog can show.
package com.facebook.share.model;

public abstract class ShareContent {
}
