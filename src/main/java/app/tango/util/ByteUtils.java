/*
 * Combines byte arrays by XOR and turns bytes into iterators, iterables and per-bit boolean lists.
 * xorArrays first asks maxLength for the longest input, then walks the inputs again for each
 * output position, so the Iterable it receives must start a new traversal on every iterator()
 * call. concat wraps its varargs with Arrays.asList and sends them down that same path. byteStream
 * builds a hand-written Iterator over an array, which byteIterator returns. The static fields
 * stateA and stateB are shared by all of these methods and rewritten during calls by arithmetic
 * whose low bit picks between branches.
 */
package app.tango.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Byte helpers: XOR of byte arrays, byte iteration and splitting a byte into bits.
 */
public final class ByteUtils {
	/**
	 * stateA and stateB are static and shared by every caller; each write stores x % 128, which in
	 * Java keeps the sign of x, so stored values lie between -127 and 127.
	 */
	private static int stateA = 1;
	private static int stateB;

	/**
	 * Returns the largest array length among the inputs, or 0 for an empty iterable; a null
	 * element throws NullPointerException at .length.
	 */
	private static int maxLength(Iterable<byte[]> arrays) {
		int s = stateB;
		int mixed = (s & 0x1e) + (s | 0x1e);
		int adjusted = ~mixed + ((mixed & ~0) << 1);
		stateA = adjusted % 128;
		int parity = adjusted % 2;
		Iterator<byte[]> iterator = arrays.iterator();
		int s2 = stateB;
		int mixed2 = ((s2 ^ 0x4b | s2 & 0x4b) << 1) - ~-(~s2 & 0x4b | s2 & ~0x4b) - 1;
		stateA = mixed2 % 128;
		int parity2 = mixed2 % 2;
		int max = 0;
		while (true) {
			// The loop ends when the iterator is exhausted; each pass consumes one element and
			// keeps the larger of its length and the running maximum.
			if ((iterator.hasNext() ? 39 : 54) != 39) {
				int s3 = stateA;
				int mixed3 = ((s3 ^ 0x45 | s3 & 0x45) << 1) - (~s3 & 0x45 | s3 & ~0x45);
				stateB = mixed3 % 128;
				int parity3 = mixed3 % 2;
				return max;
			}
			int s4 = stateB + 12 - 1;
			stateA = s4 % 128;
			if ((s4 % 2 == 0 ? 0 : 1) != 0) {
				max = Math.max(max, iterator.next().length);
				continue;
			}
			max = Math.max(max, iterator.next().length);
			try {
				((Object) null).hashCode();
			} catch (Throwable e) {
				throw e;
			}
		}
	}

	/**
	 * Returns the XOR combination of the arguments, not a joined array: the varargs go through
	 * Arrays.asList into xorArrays, so concat({1,2},{3}) gives {1^3, 2^3} = {2,1} because the
	 * one-byte array repeats.
	 */
	public static byte[] concat(byte[]... arrays) {
		int s = stateA;
		int mixed = (s & 0x47) + (s | 0x47);
		stateB = mixed % 128;
		int parity = mixed % 2 != 0 ? 33 : 69;
		byte[] result = xorArrays(Arrays.asList(arrays));
		if (parity != 69) {
			try {
				((Object) null).hashCode();
			} catch (Throwable e) {
				throw e;
			}
		}
		int s3 = stateA;
		int mixed3 = (s3 & 0x29) + (s3 | 0x29);
		stateB = mixed3 % 128;
		if ((mixed3 % 2 != 0 ? 95 : 82) != 95) {
			return result;
		}
		try {
			int length = ((Object[]) null).length;
			return result;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * XORs the arrays position by position up to the longest length;
	 * shorter arrays repeat cyclically and empty ones are skipped.
	 */
	public static byte[] xorArrays(Iterable<byte[]> arrays) {
		int s = stateB;
		int mixed = s ^ 0x25;
		int adjusted = ((s & 0x25 | mixed) << 1) - ~-mixed - 1;
		stateA = adjusted % 128;
		int parity = adjusted % 2;
		// The output is as long as the longest input; with no inputs, or only empty ones, size is
		// 0 and an empty array comes back.
		int size = maxLength(arrays);
		byte[] result = new byte[size];
		int s5 = stateB;
		int mixed5 = (s5 & 0x7e) + (s5 | 0x7e) - 1;
		stateA = mixed5 % 128;
		int parity5 = mixed5 % 2;
		int index = 0;
		while (true) {
			// Runs once per output position, and once index reaches size the filled result is
			// returned.
			if ((index < size ? 27 : 93) != 27) {
				int s9 = stateB;
				int mixed9 = (s9 ^ 0x3e) + ((s9 & 0x3e) << 1);
				int mixed9b = ((mixed9 | 0xffffffff) << 1) - ~mixed9;
				stateA = mixed9b % 128;
				if ((mixed9b % 2 == 0 ? 37 : 88) != 37) {
					return result;
				}
				try {
					((Object) null).hashCode();
					return result;
				} catch (Throwable e) {
					throw e;
				}
			}
			int s10 = stateA;
			int mixed10 = (s10 & 0x35) + (s10 | 0x35);
			stateB = mixed10 % 128;
			int parity10 = mixed10 % 2;
			// A fresh iterator per position means the inputs are traversed size more times after
			// the maxLength pass.
			Iterator<byte[]> iterator = arrays.iterator();
			int s12 = stateA;
			int m13 = s12 & 0x37;
			int m14 = m13 - ~(s12 ^ 0x37 | m13) - 1;
			stateB = m14 % 128;
			int parity14 = m14 % 2;
			// acc starts at 0, the XOR identity, so a position's value is just the XOR of the
			// bytes contributed to it.
			byte acc = 0;
			while ((iterator.hasNext() ? 37 : 62) != 62) {
				int s16 = stateA;
				int m17 = (s16 ^ 0x47 | s16 & 0x47) << 1;
				int m18 = -(~s16 & 0x47 | s16 & ~0x47);
				int m19 = (m17 ^ m18) + ((m18 & m17) << 1);
				stateB = m19 % 128;
				l1: {
					byte[] current;
					if ((m19 % 2 != 0 ? 25 : 17) != 17) {
						current = iterator.next();
						int length = current.length;
						int flag;
						try {
							int length1 = ((Object[]) null).length;
							flag = length != 0 ? 1 : 0;
						} catch (Throwable e) {
							throw e;
						}
						if (flag != 1) {
							break l1;
						}
					} else {
						current = iterator.next();
						// Zero-length arrays are skipped here, which also keeps the modulo in the
						// read below from dividing by zero.
						if ((current.length != 0 ? 0 : 1) == 1) {
							break l1;
						}
					}
					// index % current.length makes shorter arrays repeat; for a two-byte array at
					// index 3 this reads current[1].
					byte other = current[index % current.length];
					int andBits = acc & other;
					// This expression equals acc ^ other: (acc ^ other | acc & other) is acc |
					// other, and masking it with ~(acc & other) clears the bits set in both.
					acc = (byte) ((acc ^ other | andBits) & (~(andBits & ~0) & (andBits | 0xffffffff)));
					int s21 = stateA;
					int m22 = s21 & 0x4b;
					int m23 = -(-(s21 ^ 0x4b | m22));
					int m24 = (m22 ^ m23) + ((m23 & m22) << 1);
					stateB = m24 % 128;
					int parity24 = m24 % 2;
				}
				int s20 = stateB;
				int m21 = s20 & ~0x1d | ~s20 & 0x1d;
				int m22 = (s20 & 0x1d) << 1;
				int m23 = (m21 ^ m22) + ((m22 & m21) << 1);
				stateA = m23 % 128;
				int parity23 = m23 % 2;
			}
			result[index] = acc;
			// the next three lines advance index by one
			index -= 101;
			int m16 = index - 1 - 0 - 1;
			int m17 = m16 & 0x68;
			index = ((m16 | 0x68) & ~m17) - ~-(-(m17 << 1)) - 1;
			int s18 = stateB;
			int m19 = s18 ^ 0x1b;
			int m20 = -(-((0x1b & s18) << 1));
			int m21 = ((m19 | m20) << 1) - (m20 ^ m19);
			stateA = m21 % 128;
			int parity21 = m21 % 2;
		}
	}

	/**
	 * Returns the iterator that byteStream builds, as a raw Iterator; each call gives a new
	 * iterator whose cursor starts at 0.
	 */
	private static Iterator byteIterator(byte[] bytes) {
		int s = stateA;
		int mixed = (s & 0x46) + (s | 0x46);
		int adjusted = ~mixed + ((mixed & ~0) << 1);
		stateB = adjusted % 128;
		int parity = adjusted % 2 != 0 ? 1 : 0;
		Iterator<Byte> iterator = byteStream(bytes);
		if (parity == 1) {
			try {
				((Object) null).hashCode();
			} catch (Throwable e) {
				throw e;
			}
		}
		int s4 = stateA + 93;
		stateB = s4 % 128;
		int parity4 = s4 % 2;
		return iterator;
	}

	/**
	 * Wraps the varargs array in a ByteIterable and returns it; a call with no arguments passes a
	 * zero-length array.
	 */
	public static Iterable<Byte> asIterable(final byte... bytes) {
		ByteIterable heading = new ByteIterable(bytes);
		int s = stateA;
		int m1 = s & 0x37;
		int m2 = s ^ 0x37 | m1;
		int m3 = ((m1 | m2) << 1) - (m2 ^ m1);
		stateB = m3 % 128;
		if ((m3 % 2 != 0 ? 41 : 30) != 41) {
			return heading;
		}
		try {
			((Object) null).hashCode();
			return heading;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * The anonymous iterator keeps its own cursor in index, while flagA and flagB are static and
	 * so shared by every iterator this method creates.
	 */
	private static Iterator<Byte> byteStream(final byte... bytes) {
		Iterator iterator = new Iterator() {
			private static int flagA;
			private static int flagB = 1;
			private int index = 0;

			@Override
			public final Object next() {
				int s = flagB + 77;
				flagA = s % 128;
				int parity = s % 2;
				int one = 1;
				Byte token;
				if ((parity != 0 ? 0 : 1) != 1) {
					token = nextByte();
					try {
						int trap = 45 / 0;
					} catch (Throwable e) {
						throw e;
					}
				} else {
					token = nextByte();
				}
				int s2 = flagA;
				int m4 = s2 ^ 5;
				int m5 = (s2 & 5) << 1;
				int m6 = ((m4 | m5) << 1) - (m5 ^ m4);
				flagB = m6 % 128;
				if ((m6 % 2 != 0 ? 0 : one) != 0) {
					try {
						int trap = 24 / 0;
						return token;
					} catch (Throwable e) {
						throw e;
					}
				}
				return token;
			}

			@Override
			public final boolean hasNext() {
				int s = flagB;
				int m3 = s & 0x43;
				int m4 = s ^ 0x43 | m3;
				int m5 = (m3 & m4) + (m4 | m3);
				flagA = m5 % 128;
				int p5 = m5 % 2;
				if ((index < bytes.length ? 82 : 68) != 68) {
					int s2 = flagB;
					int m7 = s2 & 0x33;
					int m8 = ((s2 ^ 0x33 | m7) << 1) - ~-((s2 | 0x33) & ~m7) - 1;
					flagA = m8 % 128;
					int p8 = m8 % 2;
					int s10 = flagA;
					int m11 = ((s10 ^ 0x65 | s10 & 0x65) << 1) - ~-(~s10 & 0x65 | s10 & ~0x65) - 1;
					flagB = m11 % 128;
					if ((m11 % 2 == 0 ? 6 : 51) != 51) {
						try {
							int length = ((Object[]) null).length;
							return true;
						} catch (Throwable e1) {
							throw e1;
						}
					}
					return true;
				}
				int s7 = flagA;
				int m8 = s7 ^ 0x3d;
				int m9 = (s7 & 0x3d) << 1;
				int m10 = ((m8 | m9) << 1) - (m9 ^ m8);
				flagB = m10 % 128;
				int p10 = m10 % 2;
				return false;
			}

			private Byte nextByte() {
				int s = flagA;
				int m4 = ((s | 0x3a) << 1) - (s ^ 0x3a);
				int m5 = (m4 & ~0) + (m4 | 0xffffffff);
				flagB = m5 % 128;
				int p5 = m5 % 2;
				int position = this.index;
				byte[] data = bytes;
				// The check comes before the increment, so once the array is used up the cursor
				// stays at data.length and every later call throws again.
				if (position == data.length) {
					throw new NoSuchElementException();
				}
				// These three lines compute position + 1: for 4, m7 = 0 and m8 = 5, giving 10 - 5
				// = 5; for 3, m7 = 1 and m8 = 3, giving 6 - 2 = 4.
				int m7 = position & 1;
				int m8 = -(-(position ^ 1 | m7));
				this.index = ((m7 | m8) << 1) - (m7 ^ m8);
				Byte b = data[position];
				int s9 = flagA;
				int m10 = ((s9 | 0x6d) << 1) - (s9 ^ 0x6d);
				flagB = m10 % 128;
				if ((m10 % 2 == 0 ? 0 : 1) != 1) {
					try {
						int trap = 75 / 0;
						return b;
					} catch (Throwable e1) {
						throw e1;
					}
				}
				return b;
			}
		};
		int s = ByteUtils.stateB;
		int m1 = ((s | 0xd) << 1) - (s ^ 0xd);
		stateA = m1 % 128;
		if ((m1 % 2 == 0 ? 0 : 1) != 1) {
			try {
				int trap = 66 / 0;
				return iterator;
			} catch (Throwable e) {
				throw e;
			}
		}
		return iterator;
	}

	/**
	 * Splits a byte into its bits, lowest bit first.
	 */
	public static List<Boolean> bits(byte b) {
		int s = stateA + 98;
		int m1 = (s & ~0) + (s | 0xffffffff);
		stateB = m1 % 128;
		int choice = m1 % 2 != 0 ? 63 : 72;
		int unused = 0;
		Boolean[] bits;
		int index;
		boolean value;
		l1: {
			l2: {
				if (choice != 72) {
					bits = new Boolean[121];
					if (((b ^ 1) != 0 ? 0 : 1) != 1) {
						index = 1;
						break l2;
					}
					index = 1;
				} else {
					// Eight slots, one per bit, where slot i receives whether bit i of b is set.
					bits = new Boolean[8];
					if (((b & 1) != 0 ? 1 : 0) == 1) {
						index = 0;
						break l2;
					}
					index = 0;
				}
				int s5 = stateB;
				int m6 = s5 & 0x67;
				int m7 = (s5 | 0x67) & ~m6;
				int m8 = m6 << 1;
				int m9 = (m7 ^ m8) + ((m7 & m8) << 1);
				stateA = m9 % 128;
				int parity9 = m9 % 2;
				value = false;
				break l1;
			}
			int s5 = stateA + 38 - 1;
			stateB = s5 % 128;
			if (s5 % 2 != 0) {}
			value = true;
		}
		bits[index] = value;
		boolean v1;
		// Each block from here tests one mask (2, 4, 8 and so on up to 0x80) and stores the answer
		// in the matching slot.
		if (((b & 2) != 0 ? 1 : 0) != 1) {
			int s5 = stateA;
			int m6 = (s5 ^ 0x4b) + ((s5 & 0x4b) << 1);
			stateB = m6 % 128;
			int p6 = m6 % 2;
			v1 = false;
		} else {
			int s5 = stateA;
			int m6 = s5 & 0x23;
			int m7 = (s5 ^ 0x23 | m6) << 1;
			int m8 = -((s5 | 0x23) & ~m6);
			int m9 = ((m7 | m8) << 1) - (m8 ^ m7);
			stateB = m9 % 128;
			int p9 = m9 % 2;
			int s11 = stateB;
			int m12 = s11 & 0x51;
			int m13 = -(-(s11 ^ 0x51 | m12));
			int m14 = ((m12 | m13) << 1) - (m13 ^ m12);
			stateA = m14 % 128;
			int p14 = m14 % 2;
			v1 = true;
		}
		bits[1] = v1;
		int setMarker = 31;
		boolean v2;
		if (((b & 4) != 0 ? 21 : 23) != 21) {
			int s6 = stateB;
			int m7 = s6 ^ 9;
			int m8 = (s6 & 9 | m7) << 1;
			int m9 = -m7;
			int m10 = (m8 & m9) + (m8 | m9);
			stateA = m10 % 128;
			int p10 = m10 % 2;
			v2 = false;
		} else {
			int s6 = stateA;
			int m7 = s6 & 0x7d;
			int m8 = s6 ^ 0x7d | m7;
			int m9 = (m7 ^ m8) + ((m8 & m7) << 1);
			stateB = m9 % 128;
			if (m9 % 2 != 0) {}
			int s10 = stateB;
			int m11 = (s10 | 0x1f) << 1;
			int m12 = -(~s10 & 0x1f | s10 & ~0x1f);
			int m13 = (m11 ^ m12) + ((m12 & m11) << 1);
			stateA = m13 % 128;
			int p13 = m13 % 2;
			v2 = true;
		}
		bits[2] = v2;
		boolean v3;
		if (((b & 8) != 0 ? 1 : 0) != 0) {
			int s6 = stateB + 108;
			int m7 = (s6 & ~0) + (s6 | 0xffffffff);
			stateA = m7 % 128;
			int p7 = m7 % 2;
			int s9 = stateB;
			int m10 = s9 & 0x6d;
			int m11 = -(-(s9 ^ 0x6d | m10));
			int m12 = (m10 & m11) + (m11 | m10);
			stateA = m12 % 128;
			int p12 = m12 % 2;
			v3 = true;
		} else {
			int s6 = stateA;
			int m7 = s6 & 0x2b;
			int m8 = (s6 ^ 0x2b | m7) << 1;
			int m9 = -((s6 | 0x2b) & ~m7);
			int m10 = ((m8 | m9) << 1) - (m9 ^ m8);
			stateB = m10 % 128;
			int p10 = m10 % 2;
			v3 = false;
		}
		bits[3] = v3;
		boolean v4;
		if (((b & 0x10) == 0 ? 44 : setMarker) != 44) {
			int s6 = stateA + 36 - 1;
			stateB = s6 % 128;
			if (s6 % 2 != 0) {}
			int s7 = stateB;
			int m8 = (s7 & ~0x6d | ~s7 & 0x6d) - ~((s7 & 0x6d) << 1) - 1;
			stateA = m8 % 128;
			int p8 = m8 % 2;
			v4 = true;
		} else {
			int s6 = stateB;
			int m7 = s6 & 0x2d;
			int m8 = (s6 | 0x2d) & ~m7;
			int m9 = m7 << 1;
			int m10 = (m8 ^ m9) + ((m8 & m9) << 1);
			stateA = m10 % 128;
			int p10 = m10 % 2;
			v4 = false;
		}
		bits[4] = v4;
		boolean v5;
		if (((b & 0x20) != 0 ? 0 : 1) != 0) {
			int s6 = stateA;
			int m7 = (s6 ^ 0x36) + ((s6 & 0x36) << 1);
			int m8 = ~m7 + ((m7 & ~0) << 1);
			stateB = m8 % 128;
			int p8 = m8 % 2;
			v5 = false;
		} else {
			int s6 = stateB;
			int m7 = s6 & 0x33;
			int m8 = m7 - ~-(-(s6 ^ 0x33 | m7)) - 1;
			stateA = m8 % 128;
			int p8 = m8 % 2;
			int s10 = stateA;
			int m11 = s10 & 0x73;
			int m12 = s10 ^ 0x73 | m11;
			int m13 = (m11 ^ m12) + ((m12 & m11) << 1);
			stateB = m13 % 128;
			int p13 = m13 % 2;
			v5 = true;
		}
		bits[5] = v5;
		boolean v6;
		if (((b & 0x40) != 0 ? 1 : 0) != 0) {
			int s6 = stateA;
			int m7 = ((s6 | 0x70) << 1) - (s6 ^ 0x70) - 0 - 1;
			stateB = m7 % 128;
			int p7 = m7 % 2;
			int s9 = stateB;
			int m10 = s9 ^ 0x21;
			int m11 = (s9 & 0x21 | m10) << 1;
			int m12 = -m10;
			int m13 = (m11 ^ m12) + ((m11 & m12) << 1);
			stateA = m13 % 128;
			int p13 = m13 % 2;
			v6 = true;
		} else {
			int s6 = stateB;
			int m7 = (s6 & ~9 | ~s6 & 9) + ((s6 & 9) << 1);
			stateA = m7 % 128;
			int p7 = m7 % 2;
			v6 = false;
		}
		bits[6] = v6;
		boolean v7;
		// b is widened to int with sign extension before masking, but 0x80 keeps only bit 7, so b
		// = -128 gives true here and false for bits 0 to 6.
		if (((b & 0x80) != 0 ? 0 : 1) != 1) {
			int s6 = stateA;
			int m7 = s6 & 0x5b;
			int m8 = m7 + (s6 ^ 0x5b | m7);
			stateB = m8 % 128;
			int p8 = m8 % 2;
			int s10 = stateB;
			int m11 = (s10 & 9) + (s10 | 9);
			stateA = m11 % 128;
			int p11 = m11 % 2;
			v7 = true;
		} else {
			int s6 = stateB;
			int m7 = s6 & 0x13;
			int m8 = m7 + (s6 ^ 0x13 | m7);
			stateA = m8 % 128;
			int p8 = m8 % 2;
			v7 = false;
		}
		bits[7] = v7;
		// Arrays.asList returns a fixed-size list backed by the array, so add or remove throws
		// UnsupportedOperationException; for b = 5 it reads true, false, true, false, false,
		// false, false, false.
		List list = Arrays.asList(bits);
		int s6 = stateA + 115 - 1;
		int m7 = ((s6 | 0xffffffff) << 1) - ~s6;
		stateB = m7 % 128;
		if ((m7 % 2 == 0 ? 1 : unused) != 0) {
			return list;
		}
		try {
			((Object) null).hashCode();
			return list;
		} catch (Throwable e) {
			throw e;
		}
	}
}
