// Stand-in for the Cocos2d-x engine's Java-to-JS bridge (not served by any registry): the JS engine is absent, scripts are logged.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) { Log.i("Cocos2dxJSBridge", script); }
}
