/*
 * Hex codec over java.util.HexFormat that writes two digits per byte with no separators. decode
 * throws IllegalArgumentException on odd length or non-hex characters.
 */
package kd.ai.gai.flow.dt.i;

import java.util.HexFormat;

/**
 * 16进制编码：encode 给出大写字母，decode 大小写都接受。
 */
public final class Hex {

	private static final HexFormat FORMAT = HexFormat.of().withUpperCase();

	public static String encode( byte[] bytes ) {
		return FORMAT.formatHex( bytes );
	}

	public static byte[] decode( String s ) {
		return FORMAT.parseHex( s );
	}
}
