/*
 * Checks and computes a weighted modulo-10 check digit of the kind used by EAN and UPC barcodes,
 * and holds the guard and digit bar-width patterns. isValidChecksum takes the last character as
 * the check digit and compares it with computeChecksum over everything before it. The static
 * initializer fills allPatterns once: entries 0 to 9 are the digit patterns and 10 to 19 are the
 * same patterns reversed.
 */
package barcode;

import app.tasks2.AchievementText;
import scan.InvalidFormatException;
import scan.ReadError;

public abstract class CheckDigitUtil extends AchievementText {
    public static final int[] startGuard = new int[]{1, 1, 1};
    public static final int[] middleGuard = new int[]{1, 1, 1, 1, 1};
    public static final int[] endGuard = new int[]{1, 1, 1, 1, 1, 1};
    public static final int[][] digitPatterns = new int[][]{{3, 2, 1, 1}, {2, 2, 2, 1}, {2, 1, 2, 2}, {1, 4, 1, 1}, {1, 1, 3, 2}, {1, 2, 3, 1}, {1, 1, 1, 4}, {1, 3, 1, 2}, {1, 2, 1, 3}, {3, 1, 1, 2}};
    /**
     * Filled by the static initializer below; index k+10 holds digit k's pattern read backwards.
     */
    public static final int[][] allPatterns = new int[20][];

    public static boolean isValidChecksum(CharSequence digits) {
        int len = digits.length();
        // An empty input has no check digit to compare, so it is reported invalid rather than
        // raising an error.
        if (len == 0) {
            return false;
        }

        int last = len - 1;
        // A non-digit last character gives -1 from Character.digit, which never equals a computed
        // value of 0 to 9, so the check fails.
        int acs = Character.digit(digits.charAt(last), 10);
        int ecs = computeChecksum(digits.subSequence(0, last));
        return ecs == acs;
    }

    public static int computeChecksum(CharSequence digits) {
        int sum = 0;

        int i;
        try {
            int length = digits.length();

            // digits at odd positions from the right count three times
            for (i = length - 1; i >= 0; i -= 2) {
                // Subtracting 48 maps '0' to '9' onto 0 to 9; any other character lands outside
                // that range and raises InvalidFormatException, either the shared instance or a
                // new one depending on ReadError.freshInstances.
                int digit = digits.charAt(i) - 48;
                if (digit < 0 || digit > 9) {
                    throw !ReadError.freshInstances ? InvalidFormatException.instance : new InvalidFormatException();
                }

                sum += digit;
            }

            sum *= 3;

            for (i = length - 2; i >= 0; i -= 2) {
                int digit = digits.charAt(i) - 48;
                if (digit < 0 || digit > 9) {
                    throw !ReadError.freshInstances ? InvalidFormatException.instance : new InvalidFormatException();
                }

                sum += digit;
            }

            // Example: for 03600029145 the weighted digits 5,1,2,0,6,0 sum to 14, giving 42; the
            // others 4,9,0,0,3 add 16, for 58. (1000 - 58) % 10 is 2. Starting from 1000 keeps the
            // result non-negative while sum stays at most 1000.
            return (1000 - sum) % 10;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, leave a method that declares no
     * checked exceptions. The RuntimeException return type only lets callers write throw in front
     * of the call.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        System.arraycopy(digitPatterns, 0, allPatterns, 0, 10);

        // the second half holds the mirrored patterns
        for (int k = 10; k < 20; ++k) {
            int[] value = digitPatterns[k - 10];
            int[] reversed = new int[value.length];

            for (int i = 0; i < value.length; ++i) {
                reversed[i] = value[value.length - i - 1];
            }

            allPatterns[k] = reversed;
        }

    }
}
