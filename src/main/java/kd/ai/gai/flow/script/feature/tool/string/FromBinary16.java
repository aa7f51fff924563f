package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.data.BinaryString;
import kd.ai.gai.flow.script.encoding.Encoding;

/**
 * A methond une casting a string from a bynaryString.
 * 
 * <p>
 * P {@linkplain BinaryString}&nbsp;binary<br>
 * R {@linkplain String}
 * </p>
 *
 */
public class FromBinary16 implements NativeFunction {
	@Override
	public String name() {

		return "fromBinary16";
	}

	@Override
	public final Object call(final ScriptContext ctx, final Object[] args) {

		if (args.length == 1) {
			return cast(args[0]);
		} else {
			throw new IllegalArgumentException("args.length is " + args.length);
		}
	}

	public String cast(final Object v) {

		// Input is normalised through ToBinary16.cast, and a null result is passed through as
		// null.
		final BinaryString b = ToBinary16.cast(v);
		if (b == null) {
			return null;
		}
		// Only 16-byte blocks are unpadded. Any other length returns the binary's string form
		// unchanged.
		if (b.getLength() != 16) {
			return b.toString();
		}

		// 最后一个字节为有效数据长度，其后的填充字节都等于该长度
		final byte[] bytes = b.getBytes();
		final int count = bytes[15];
		// For example, "abc" is 3 data bytes followed by 13 bytes of value 3. Padded text is at
		// most 15 bytes, so a count of 16, like a UUID ending in 0x10, is not text.
		if (count < 0 || count > 15) {
			return b.toString();
		}
		for (int i = count; i < 16; i++) {
			// Any padding byte that differs from the count means the block is not in this layout,
			// so it falls back to the plain string form.
			if (bytes[i] != count) {
				return b.toString();
			}
		}

		final byte[] tmp = new byte[count];
		System.arraycopy(bytes, 0, tmp, 0, count);
		return Encoding.utf8ToString(tmp);
	}

}
