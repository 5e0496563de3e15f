// Stand-in for the Crashlytics native crash kit (not served by any registry): nothing to report here.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {}
