/*
 * Script function "bloom" that builds a Bloom filter from an expected element count. Each write
 * hashes the value's toString text, or the NULL text for null, with all twelve hashes. Each hash
 * result is masked with cap and the bit at that index is set. contains is true only when all of
 * those bits are set. So it can wrongly report a value that was never written, but never misses
 * one that was. The filter is an ObjectWriter, so the "<+" operator can feed it.
 */
package kd.ai.gai.flow.script.feature.tool.data;

import java.util.BitSet;

import javax.script.ScriptContext;

import kd.ai.gai.flow.io.ObjectWriter;
import kd.ai.gai.flow.script.core.Filter;
import kd.ai.gai.flow.script.core.NativeFunction;

public class BloomBuilder implements NativeFunction {

	@Override
	public String name() {
		return "bloom";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		// Only a Number is accepted, and its intValue is used, so 100.7 becomes 100; any other
		// argument throws with its text.
		Object v = args[0];
		if (v instanceof Number) {
			int maxSize = ((Number) v).intValue();
			return new BloomFilter(maxSize);
		}
		throw new IllegalArgumentException(v.toString());
	}

	public static class BloomFilter implements ObjectWriter<Object>, Filter {
		private BitSet bits;
		// power of two minus one, used as a bit mask for hash values
		private int cap;

		/**
		 * For maxSize 100, cap rounds up to 128, then 128 * 32 gives 4096 bits, and the decrement
		 * leaves mask 4095, so every index falls in 0..4095. A maxSize of zero or less skips the
		 * loop and gives 32 bits with mask 31.
		 */
		public BloomFilter(int maxSize) {
			cap = 1;
			while (cap < maxSize)
				cap = cap << 1;
			cap *= 32;
			bits = new BitSet(cap);
			cap--;
		}

		/**
		 * Restores a filter from getBits and getCap; cap is used as the mask exactly as given.
		 */
		public BloomFilter(BitSet bits, int cap) {
			this.bits = bits;
			this.cap = cap;
		}

		public BitSet getBits() {
			return (BitSet) bits.clone();
		}

		public int getCap() {
			return cap;
		}

		@Override
		public boolean contains(Object value) {
			boolean b = true;
			for (Hash f : fn) {
				b = b && bits.get(f.calc(value, cap));
			}
			return b;
		}

		@Override
		public String toString() {
			return bits.toString();
		}

		@Override
		public void write(Object o) {
			for (Hash f : fn) {
				bits.set(f.calc(o, cap), true);
			}
		}

		@Override
		public void close() {
		}

		@Override
		public void commit() {
		}

		@Override
		public boolean rollback(Throwable cause) {
			return false;
		}
	}

	/**
	 * With twelve hashes, each write sets up to twelve bits, fewer when two indices coincide.
	 */
	private static final Hash[] fn = {
			new BloomBuilder.HashA1(1), new BloomBuilder.HashA1(2), new BloomBuilder.HashB1(3),
			new BloomBuilder.HashA2(3, 1), new BloomBuilder.HashA2(3, 2),
			new BloomBuilder.HashA1(4), new BloomBuilder.HashA2(4, 1), new BloomBuilder.HashB2(4, 3),
			new BloomBuilder.HashB1(5), new BloomBuilder.HashA2(5, 2), new BloomBuilder.HashA2(5, 3),
			new BloomBuilder.HashB2(5, 4), };

	// stand-in text hashed for null values
	private static final String NULL = "2039A35F-5D1B-413E-8FE6-E924A6D06BB8";

	private interface Hash {
		int calc(Object value, int cap);
	}

	private static abstract class AbstractHash implements Hash {
		@Override
		public int calc(Object value, int cap) {
			int result = 0;
			if (value == null) {
				result = calc(NULL);
			} else {
				result = this.calc(value.toString());
			}
			return result & cap;
		}

		abstract int calc(String s);
	}

	private static class HashA1 extends AbstractHash {
		private int shift;

		private HashA1(int shift) {
			this.shift = shift;
		}

		@Override
		public int calc(String s) {
			int result = 1;
			int shift = this.shift;
			int len = s.length();
			for (int i = 0; i < len; i++) {
				// Each step multiplies by 2^shift + 1 and adds the char, and int overflow wraps.
				// For shift 1 and "ab": 1*3+97 = 100, then 100*3+98 = 398.
				result = (result << shift) + result + s.charAt(i);
			}
			return result;
		}
	}

	private static class HashA2 extends AbstractHash {
		private int shift1;
		private int shift2;

		private HashA2(int shift1, int shift2) {
			this.shift1 = shift1;
			this.shift2 = shift2;
		}

		@Override
		public int calc(String s) {
			int result = 1;
			int shift1 = this.shift1;
			int shift2 = this.shift2;
			int len = s.length();
			for (int i = 0; i < len; i++) {
				// The multiplier is 2^shift1 + 2^shift2 + 1, e.g. 11 for (3, 1).
				result = (result << shift1) + (result << shift2) + result + s.charAt(i);
			}
			return result;
		}
	}

	private static class HashB1 extends AbstractHash {
		private int shift;

		private HashB1(int shift) {
			this.shift = shift;
		}

		@Override
		public int calc(String s) {
			int result = 1;
			int shift = this.shift;
			int len = s.length();
			for (int i = 0; i < len; i++) {
				// The multiplier is 2^shift - 1, e.g. 31 for shift 5.
				result = (result << shift) - result + s.charAt(i);
			}
			return result;
		}
	}

	private static class HashB2 extends AbstractHash {
		private int shift1;
		private int shift2;

		private HashB2(int shift1, int shift2) {
			this.shift1 = shift1;
			this.shift2 = shift2;
		}

		@Override
		public int calc(String s) {
			int result = 1;
			int shift1 = this.shift1;
			int shift2 = this.shift2;
			int len = s.length();
			for (int i = 0; i < len; i++) {
				// The multiplier is 2^shift1 + 2^shift2 - 1, e.g. 23 for (4, 3).
				result = (result << shift1) + (result << shift2) - result + s.charAt(i);
			}
			return result;
		}
	}
}
