/*
 * Narrows non-null input through D.i, keeping null as null; the type name is int.
 */
package kd.ai.gai.flow.dt.i;

import kd.ai.gai.flow.dt.D;

/**
 * 整型。
 *
 */
public final class IntegerType extends AbstractSimpleDataType {

	@Override
	public Object narrow( Object value ) {
		if ( value == null ) {
			return null;
		}
		return D.i( value );
	}

	public String toString() {
		return "int";
	}

}
