package app.res;

public abstract class LongClickHandler {

  /** Cuts notification text to 5120 characters, the most a notification keeps; null stays null. */
  public static CharSequence limitLength(CharSequence text) {
    if (text == null)
      return null;
    return text.length() > 5120 ? text.subSequence(0, 5120) : text;
  }
}
