// Stand-in for the Cocos2d-x engine's GL view (not served by any registry): a plain View, tasks run at once.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView instance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        instance = this;
    }

    /** The most recently made view. */
    public static Cocos2dxGLSurfaceView getInstance() { return instance; }

    /** There is no GL thread here, so the task runs on the calling thread. */
    public void queueEvent(Runnable task) { task.run(); }
}
