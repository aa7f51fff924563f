package kd.ai.gai.flow.script.misc;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.regex.Pattern;

public final class UuidUtil {

	private static final Pattern UUID_TEXT = Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

	private UuidUtil() {
	}

	/**
	 * True for the 36-character text form, 8-4-4-4-12 hex digits.
	 */
	public static boolean isUuid(String s) {
		return s != null && UUID_TEXT.matcher(s).matches();
	}

	public static UUID toUUID(String s) {
		return UUID.fromString(s);
	}

	/**
	 * The 16 bytes of the UUID, most significant first.
	 */
	public static byte[] toBytes(UUID u) {
		return ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array();
	}
}
