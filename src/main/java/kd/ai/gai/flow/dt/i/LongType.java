/*
 * Narrows non-null input through D.l, keeping null as null; the type name is bigint.
 */
package kd.ai.gai.flow.dt.i;

import kd.ai.gai.flow.dt.D;

/**
 * 大整型。
 *
 */
public final class LongType extends AbstractSimpleDataType {

	@Override
	public Object narrow( Object value ) {
		if ( value == null ) {
			return null;
		}
		return D.l( value );
	}

	public String toString() {
		return "bigint";
	}

}
