/*
 * Strict string type: character sequences and numbers become their toString text, and anything
 * else, maps included, raises IllegalArgumentException with a localized message naming the value's
 * class and the value.
 */
package kd.ai.gai.flow.dt.i;

import kd.ai.gai.dataentity.resource.ResManager;

/**
 * 字符串类型。与StringType不同之处在于明确将Map不可以转换为字符串，会报错。
 *
 */
public final class StringType2 extends AbstractSimpleDataType {

	@Override
	public Object narrow( Object value ) {
		if ( value == null ) {
			return null;
		}

		if ( value instanceof CharSequence ) {
			return value.toString();
		}

		if ( value instanceof Number ) {
			return value.toString();
		}

		throw new IllegalArgumentException( String.format(ResManager.loadKDString("数据类型是“%1$s”，不能作为字符串类型赋值。数据是：%2$s", "StringType2_2", "isc-iscb-util"), value.getClass().getName(), value ) );
	}

	public String toString() {
		return "string";
	}

}
