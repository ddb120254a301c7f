package app.dialog;

import android.webkit.ValueCallback;

/**
 * Shared stateless callback that ignores the value it receives.
 */
public final class EmptyValueCallback implements ValueCallback {
    public static final EmptyValueCallback INSTANCE = new EmptyValueCallback();

    private EmptyValueCallback() {
    }

    @Override
    public final void onReceiveValue(Object obj) {
        // A non-String value fails this cast with ClassCastException, while null passes.
        String str = (String) obj;
    }
}
