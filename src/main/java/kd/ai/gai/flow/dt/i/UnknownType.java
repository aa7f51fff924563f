/*
 * Accepts any value unchanged in both narrow and forSave, and reports its type name as variant.
 */
package kd.ai.gai.flow.dt.i;

/**
 * 未知类型。
 *
 */
public final class UnknownType extends AbstractSimpleDataType {

	@Override
	public Object narrow( Object value ) {
		return value;
	}

	@Override
	public Object forSave( Object innerValue ) {
		return innerValue;
	}

	public String toString() {
		return "variant";
	}

}
