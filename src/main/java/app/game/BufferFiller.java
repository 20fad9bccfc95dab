/*
 * Contract with one method that receives seven caller-supplied arrays to fill.
 */
package app.game;

public interface BufferFiller {
    void fillArrays(int[] ints, byte[] bytesA, byte[] bytesB, boolean[] flags, Region[] regions, Temperament[] temperaments, short[] shorts);
}
