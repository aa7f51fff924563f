/*
 * Declares the date/time parse error entry, whose template takes the offending string as its
 * single value.
 */
package kd.ai.gai.flow.err;

import kd.ai.gai.dataentity.resource.promptenum.MultiLangEnumBridge;

public interface DataTypeError extends ResourceBundle {

	public static final E INVALID_DATE_STRING = new E(
			new MultiLangEnumBridge("日期/时间字符串格式错误，字符串是：%s","DataTypeError_1", "isc-iscb-util"),
			DataTypeError.class
	);

}
