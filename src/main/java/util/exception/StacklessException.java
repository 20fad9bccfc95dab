/*
 * Base for exceptions that never capture a stack trace, because fillInStackTrace is overridden to
 * record nothing and return null.
 */
package util.exception;

@SuppressWarnings("serial")
public abstract class StacklessException
  extends Exception {

  protected static final boolean runningUnderSurefire = (System.getProperty("surefire.test.class.path") != null);

  protected static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

  StacklessException() {
  }

  @Override
  public final synchronized Throwable fillInStackTrace() {
    return null;
  }
}
