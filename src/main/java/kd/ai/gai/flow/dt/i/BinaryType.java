/*
 * Binary type: narrow sends byte arrays through Hex.encode and trims other input to text, with
 * blank text becoming null. forSave reverses narrow through Hex.decode.
 */
package kd.ai.gai.flow.dt.i;

/**
 * 二进制数据类型。假定从数据库中取出的数据以16进制表示。
 *
 */
public final class BinaryType extends AbstractSimpleDataType {

	private int max_length;

	public BinaryType( int max_length ) {
		this.max_length = max_length;
	}

	@Override
	public Object narrow( Object value ) {
		if ( value == null ) {
			return null;
		}
		if ( value instanceof byte[] ) {
			return Hex.encode( (byte[]) value );
		}

		String s = value.toString().trim();
		return s.length() == 0 ? null : s;
	}

	@Override
	public Object forSave( Object innerValue ) {
		if ( innerValue == null ) {
			return null;
		}
		// Expects the String form produced by narrow; any other non-null type fails the cast.
		return Hex.decode( (String) innerValue );
	}

	public int getMaxLength() {
		return max_length;
	}

	@Override
	public String toString() {
		return max_length <= 0 ? "blob" : "varbinary(" + this.max_length + ")";
	}
}
