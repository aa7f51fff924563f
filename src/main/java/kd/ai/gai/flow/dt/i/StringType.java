/*
 * Narrows assorted input, localized maps included, into string values, and names itself as a
 * character column type built from its length and unicode flag.
 */
package kd.ai.gai.flow.dt.i;

import java.util.Map;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.misc.Json;

public final class StringType extends AbstractSimpleDataType {

	private int max_length;

	private boolean is_unicode;

	public StringType( int max_length, boolean is_unicode ) {
		this.max_length = max_length;
		this.is_unicode = is_unicode;
	}

	@Override
	public Object narrow( Object value ) {
		if ( value == null ) {
			return null;
		}

		// A single space is returned before any trimming, so it survives instead of becoming null
		// like other blank text.
		if ( " ".equals( value ) ) {
			return " ";
		}

		if ( value instanceof Boolean ) {
			return ( (Boolean) value ) ? "Y" : "N";
		}

		if ( value instanceof byte[] ) {
			return Hex.encode( (byte[]) value );
		} else if ( value instanceof Map ) {
			// For a localized map zh_CN is tried first, then zh_TW, then en_US; if D.s gives null
			// for all three, the whole map is serialized as JSON.
			Map<?, ?> m = (Map<?, ?>) value;
			String s = D.s( m.get( "zh_CN" ) );
			if ( s == null ) {
				s = D.s( m.get( "zh_TW" ) );
			}
			if ( s == null ) {
				s = D.s( m.get( "en_US" ) );
			}
			return s == null ? Json.toString( m ) : s;
		} else {
			String s = value.toString().trim();
			return s.length() == 0 ? null : s;
		}

	}

	public boolean isUnicode() {
		return is_unicode;
	}

	public int getMaxLength() {
		return max_length;
	}

	@Override
	public String toString() {
		if ( this.is_unicode ) {
			return this.max_length <= 0 ? "nclob" : "nvarchar(" + this.max_length + ")";
		} else {
			return this.max_length <= 0 ? "clob" : "varchar(" + this.max_length + ")";
		}
	}

}
