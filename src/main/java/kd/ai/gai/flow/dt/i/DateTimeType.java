/*
 * Narrows any value, null included, by handing it straight to D.t; the type name is datetime.
 */
package kd.ai.gai.flow.dt.i;

import java.sql.Timestamp;

import kd.ai.gai.flow.dt.D;

/**
 * DateTime类型。
 *
 */
public class DateTimeType extends AbstractSimpleDataType {
	@Override
	public Timestamp narrow( Object value ) {
		return D.t( value );
	}

	@Override
	public String toString(){
		return "datetime";
	}
}
