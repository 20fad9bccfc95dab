/*
 * A growable sequence of bits packed into an int array, 32 per word, with bit i held at position i
 * & 31 of word i / 32. Bits are only ever added at the end, one at a time, by addBit. append and
 * appendBits both call addBit after growing the array once for the whole batch. toBytes reads the
 * bits back out most significant first within each byte.
 */
package util.bits;

import java.util.Arrays;

final public class BitVector implements Cloneable {

    private int[] bits;
    private int size;

    public BitVector() {
        size = 0;
        bits = new int[1];
    }

    private void ensureCapacity(int newSize) {
        // Grows only when the new size exceeds the current word capacity, and the new array holds
        // exactly enough words: 33 bits gives (33+31)/32 = 2.
        if (newSize > (bits.length << 5)) {
            int[] newBits = newWordArray(newSize);

            System.arraycopy(bits, 0, newBits, 0, bits.length);

            bits = newBits;
        }
    }

    private static int[] newWordArray(int desired) {
        return new int[(desired + 31) / 32];
    }

    public void addBit(boolean set) {
        ensureCapacity(size + 1);

        // Only set bits need writing, because positions past size are still zero.
        if (set)
            bits[size / 32] |= 1 << (size & 0x1F);

        ++size;
    }

    public void append(BitVector other) {
        // Reading the size once means that appending a vector to itself stops after copying its
        // original bits.
        int otherSize = other.size;

        ensureCapacity(size + otherSize);

        for (int i = 0; i < otherSize; ++i)
            addBit(other.getBit(i));
    }

    public void appendBits(int value, int numBits) {
        if (numBits < 0 || numBits > 32)
            throw new IllegalArgumentException("Num bits must be between 0 and 32");

        ensureCapacity(size + numBits);

        // Takes the low numBits of value from most to least significant, so value 6 with numBits 3
        // appends true, true, false.
        for (int numBitsLeft = numBits; numBitsLeft > 0; numBitsLeft--)
            addBit(((value >> (numBitsLeft - 1)) & 0x01) == 1);
    }

    @Override
    public BitVector clone() {
        // The word array is copied, so the clone and this vector change independently.
        return new BitVector(bits.clone(), size);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitVector)) {
            return false;
        }

        BitVector other = (BitVector)o;

        // Whole word arrays are compared; this relies on positions past size staying zero.
        return size == other.size && Arrays.equals(bits, other.bits);
    }

    public boolean getBit(int i) {
        return (bits[i / 32] & (1 << (i & 0x1F))) != 0;
    }

    public int size() {
        return size;
    }

    @Override
    public int hashCode() {
        return (size * 31) + Arrays.hashCode(bits);
    }

    public int sizeInBytes() {
        // Rounds up, so 9 bits need 2 bytes.
        return (size + 7) / 8;
    }

    public void toBytes(int bitOffset, byte[] array, int offset, int numBytes) {
        for (int i = 0; i < numBytes; i++) {
            int theByte = 0;
            for (int j = 0; j < 8; j++) {
                if (getBit(bitOffset)) {
                    // The first bit read fills the byte's top position, so a set bit followed by
                    // seven clear ones gives 0x80.
                    theByte |= 1 << (7 - j);
                }
                bitOffset++;
            }
            array[offset + i] = (byte) theByte;
        }
    }

    public void xor(BitVector other) {
        if (size != other.size) {
            throw new IllegalArgumentException("Sizes don't match");
        }

        for (int i = 0; i < bits.length; i++) {
            // The last int could be incomplete (i.e. not have 32 bits in
            // it) but there is no problem since 0 XOR 0 == 0.
            bits[i] ^= other.bits[i];
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(size + (size / 8) + 1);
        for (int i = 0; i < size; i++) {
            // A space goes before every group of eight, including the first, so bits 1, 0, 1 print
            // as " X.X".
            if ((i & 0x07) == 0) {
                result.append(' ');
            }
            result.append(getBit(i) ? 'X' : '.');
        }
        return result.toString();
    }

    BitVector(int[] bits, int size) {
        this.bits = bits;
        this.size = size;
    }

}
