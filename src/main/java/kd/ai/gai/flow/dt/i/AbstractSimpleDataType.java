/*
 * Gives single-value data types default save and JSON conversions that return the given value
 * unchanged.
 */
package kd.ai.gai.flow.dt.i;

import kd.ai.gai.flow.dt.DataType;

/**
 * 简单数据类型共有基类。
 *
 * 所谓简单，就是数据组织比较简单，只有一个值，而非数组、对象之类。
 *
 */
public abstract class AbstractSimpleDataType implements DataType {

	@Override
	public Object forSave( Object innerValue ) {
		return innerValue;
	}

	@Override
	public Object forJson( Object object ) {
		return object;
	}
}
