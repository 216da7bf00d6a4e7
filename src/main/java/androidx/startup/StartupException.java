/*
 * Unchecked wrapper that carries a start-up failure's cause to the caller.
 */
package androidx.startup;

/** Thrown when start-up initialization fails; it wraps the cause. */
public final class StartupException extends RuntimeException {

    public StartupException(Throwable throwable) {
        super(throwable);
    }
}
