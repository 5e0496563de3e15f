// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the CallbackManager made by CallbackManager.Factory.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

/**
 * Hands each activity result, directly, to the callback registered for its request code:
 * RESULT_OK is a success, RESULT_CANCELED a cancel, any other code an error.
 */
public final class CallbackManagerImpl implements CallbackManager {
    private static final AtomicLong ids = new AtomicLong(100000000000001L);

    private final Map<Integer, IntConsumer> deliveries = new HashMap<>();

    /** A new numeric id (for requests and posts), unique in this process. */
    public static String newId() {
        return Long.toString(ids.getAndIncrement());
    }

    /** Replaces the callback for requestCode; success makes its value, step names it in errors. */
    public <R> void register(int requestCode, String step, FacebookCallback<R> callback, Supplier<R> success) {
        deliveries.put(requestCode, resultCode -> {
            if (resultCode == Activity.RESULT_OK)
                callback.onSuccess(success.get());
            else if (resultCode == Activity.RESULT_CANCELED)
                callback.onCancel();
            else
                callback.onError(new FacebookException(step + " failed with result code " + resultCode));
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        IntConsumer delivery = deliveries.get(requestCode);
        if (delivery != null)
            delivery.accept(resultCode);
        return delivery != null;
    }
}
