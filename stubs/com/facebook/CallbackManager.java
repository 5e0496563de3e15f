// Stand-in for the Facebook SDK (sign-in service, not rebuilt): hands activity results to the login and dialog callbacks.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** Returns true when a callback is registered for requestCode (and it was given the result). */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
