/*
 * Holds an int array, its length as size, and a float buffer of that same length made in the
 * constructor; a FeedbackLogger is constructed once when the class loads.
 */
package app.enums;

import feedback.FeedbackLogger;

public final class IntArrayBuffer
{
    public float[] buffer;
    public int[] values;
    public int size;

    public static final int DEFAULT_INDEX = 0;

    static
    {
        new FeedbackLogger(21, 0);
    }

    public IntArrayBuffer(int[] values)
    {
        super();
        this.values = values;
        this.size = FeedbackLogger.lengthOf(values);
        this.buffer = new float[size];
    }
}
