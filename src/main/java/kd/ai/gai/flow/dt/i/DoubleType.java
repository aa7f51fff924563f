/*
 * Double type whose narrow passes null through unchanged and hands every other value to D.d.
 */
package kd.ai.gai.flow.dt.i;

import kd.ai.gai.flow.dt.D;

/**
 * 双精度浮点类型。
 *
 */
public final class DoubleType extends AbstractSimpleDataType {

	@Override
	public Object narrow( Object value ) {
		if ( value == null ) {
			return null;
		}
		return D.d( value );
	}

	@Override
	public String toString() {
		return "double";
	}
}
