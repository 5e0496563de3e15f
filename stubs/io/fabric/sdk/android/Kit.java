// Stand-in for the Fabric SDK's kit base (not served by any registry): marks a service passed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {}
