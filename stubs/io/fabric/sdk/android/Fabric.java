// Stand-in for the Fabric SDK's entry point (not served by any registry): logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        StringBuilder names = new StringBuilder();
        for (Kit k : kits) names.append(' ').append(k.getClass().getSimpleName());
        Log.i("Fabric", "with" + names);
    }
}
