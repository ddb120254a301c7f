/*
 * Singleton ValueCallback for callers that must pass a callback but want no result; the private
 * constructor keeps INSTANCE the only object.
 */
package app.dialog;

import android.webkit.ValueCallback;

/**
 * Shared stateless callback that ignores the value it receives.
 */
public final class NoOpValueCallback implements ValueCallback {
    public static final NoOpValueCallback INSTANCE = new NoOpValueCallback();

    private NoOpValueCallback() {
    }

    @Override
    public final void onReceiveValue(Object obj) {
        // A non-String value fails this cast with ClassCastException, while null passes.
        String str = (String) obj;
    }
}
