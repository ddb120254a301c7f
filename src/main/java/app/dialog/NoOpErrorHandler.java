/*
 * Single shared RxJava error consumer that swallows every error it receives.
 */
package app.dialog;

// Error consumer that ignores the error.
public final class NoOpErrorHandler implements io.reactivex.functions.Consumer {
    public static final NoOpErrorHandler INSTANCE = new NoOpErrorHandler();

    private NoOpErrorHandler() {
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object o) {
        // The cast throws ClassCastException for a non-Throwable argument.
        Throwable error = (Throwable) o;
    }
}
