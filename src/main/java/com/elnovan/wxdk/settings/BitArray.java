/*
 * Stores a growable sequence of bits, packed 32 to an int, with bit i in word i/32 at mask 1 << (i
 * mod 32). Bits are only ever added at the end: appendBit, appendBits and appendBitArray each
 * reserve room through ensureCapacity before writing. toBytes reads the bits back out as
 * most-significant-bit-first bytes, and copy and clone both duplicate the backing array.
 */
package com.elnovan.wxdk.settings;

import java.util.Arrays;

public final class BitArray implements Cloneable {
  private int[] bits;
  /**
   * Count of appended bits; positions at or beyond size are not part of the value even when the
   * backing array has room for them.
   */
  private int size;

  @Override
  public Object clone() throws CloneNotSupportedException  {
    return this.copy();
  }

  public BitArray() {
    size = 0;
    bits = new int[1];
  }

  /**
   * Keeps the given array as is; copy passes it a cloned array so the two objects do not share
   * storage.
   */
  BitArray(int[] bits, int size) {
    this.bits = bits;
    this.size = size;
  }

  public int getSize() {
    return size;
  }

  public int getSizeInBytes() {
    // Rounds up to whole bytes: 9 bits gives (9+7)/8 = 2 and 8 bits gives 1.
    return (size + 7) / 8;
  }

  // Grows the backing array so that it can hold the given number of bits
  private void ensureCapacity(int size) {
    // Grows only to the exact number of words needed: with one word (32 bits), a request for 33
    // bits allocates makeArray(33), which is 2 words.
    if (size > bits.length * 32) {
      int[] newBits = makeArray(size);
      System.arraycopy(bits, 0, newBits, 0, bits.length);
      bits = newBits;
    }
  }
  
  public boolean get(int i) {
    // For a non-negative i, i & 0x1F equals i % 32, so i = 37 reads word 1 at mask 1 << 5.
    return (bits[i / 32] & (1 << (i & 0x1F))) != 0;
  }

  public void appendBit(boolean bit) {
    ensureCapacity(size + 1);
    if (bit) {
      // Only ever sets bits, so this relies on the new slot still being zero.
      bits[size / 32] |= 1 << (size & 0x1F);
    }
    size++;
  }
 
  // Appends the lowest numBits of value, most significant bit first
  public void appendBits(int value, int numBits) {
    if (numBits < 0 || numBits > 32) {
      throw new IllegalArgumentException("Num bits must be between 0 and 32");
    }
    // Reserves room for all the bits at once so the appendBit calls below never need to grow the
    // array.
    ensureCapacity(size + numBits);
    for (int numBitsLeft = numBits; numBitsLeft > 0; numBitsLeft--) {
      // Walks from the highest requested bit down: value 5 (binary 101) with numBits 3 appends
      // true, false, true.
      appendBit(((value >> (numBitsLeft - 1)) & 0x01) == 1);
    }
  }

  public void appendBitArray(BitArray other) {
    int otherSize = other.size;
    ensureCapacity(size + otherSize);
    for (int i = 0; i < otherSize; i++) {
      appendBit(other.get(i));
    }
  }

  public void xor(BitArray other) {
    // Checks backing-array word counts rather than sizes, and then XORs whole words.
    if (bits.length != other.bits.length) {
      throw new IllegalArgumentException("Sizes don't match");
    }
    for (int i = 0; i < bits.length; i++) {
      bits[i] ^= other.bits[i];
    }
  }

  // Packs bits starting at bitOffset into bytes, most significant bit first
  public void toBytes(int bitOffset, byte[] array, int offset, int numBytes) {
    for (int i = 0; i < numBytes; i++) {
      int theByte = 0;
      for (int j = 0; j < 8; j++) {
        if (get(bitOffset)) {
          // The first bit read for each byte becomes bit 7 (0x80); bitOffset moves on by 8 per
          // byte.
          theByte |= 1 << (7 - j);
        }
        bitOffset++;
      }
      array[offset + i] = (byte) theByte;
    }
  }

  private static int[] makeArray(int size) {
    // Rounds up to whole words: 33 bits gives 2 ints.
    return new int[(size + 31) / 32];
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BitArray)) {
      return false;
    }
    BitArray other = (BitArray) o;
    // Compares the backing arrays including their length, so equal bits held in arrays of
    // different capacity are not equal.
    return size == other.size && Arrays.equals(bits, other.bits);
  }

  @Override
  public int hashCode() {
    return 31 * size + Arrays.hashCode(bits);
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder(size);
    for (int i = 0; i < size; i++) {
      // Puts a space before every group of 8 bits, the first group included, so 10 bits print as "
      // XXXXXXXX XX"-style groups.
      if ((i & 0x07) == 0) {
        result.append(' ');
      }
      result.append(get(i) ? 'X' : '.');
    }
    return result.toString();
  }

  public BitArray copy() {
    // Clones the backing array so later appends to either object do not affect the other.
    return new BitArray(bits.clone(), size);
  }
}
