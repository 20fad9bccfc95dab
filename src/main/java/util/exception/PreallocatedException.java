/*
 * Hands out one shared exception with an empty stack trace, but a new instance on every call when
 * running under Surefire tests.
 */
package util.exception;

public final class PreallocatedException extends StacklessException {

    private final static PreallocatedException INSTANCE = new PreallocatedException();

    static {
        INSTANCE.setStackTrace(EMPTY_STACK_TRACE);
    }

    private PreallocatedException() {
    }

    public static PreallocatedException getInstance() {
        return runningUnderSurefire ? new PreallocatedException() : INSTANCE;
    }
}
