/*
 * Decimal type with a precision and scale: narrow converts input through D.n and then adjusts it
 * to the configured scale, and toString renders the column type.
 */
package kd.ai.gai.flow.dt.i;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.ai.gai.flow.dt.D;

/**
 * 小数类型。
 *
 */
public final class DecimalType extends AbstractSimpleDataType {

	private int precision;

	private int scale;

	public static DecimalType getType( int precision, int scale ) {
		return new DecimalType( precision, scale );
	}

	public DecimalType( int precision, int scale ) {
		this.precision = precision;
		this.scale = scale;
	}

	@Override
	public Object narrow( Object value ) {
		if ( value == null ) {
			return null;
		}

		BigDecimal d = D.n( value );
		d = this.adjustScale( value, d );
		return d;
	}

	@Override
	public String toString() {
		if ( this.precision > 0 ) {
			return "decimal(" + this.precision + "," + this.scale + ")";
		}
		return "decimal";
	}

	/**
	 * A negative scale leaves the number as is; otherwise it is rescaled with HALF_UP, so scale 2
	 * turns 1.005 into 1.01 and 3 into 3.00.
	 */
	private BigDecimal adjustScale( Object value, BigDecimal d ) {
		if ( this.scale >= 0 && d.scale() != this.scale ) {
			return d.setScale( this.scale, RoundingMode.HALF_UP );
		}
		return d;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

}
