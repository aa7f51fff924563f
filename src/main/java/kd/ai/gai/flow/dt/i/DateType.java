/*
 * Date type that keeps DateTimeType's behaviour and reports itself as "date".
 */
package kd.ai.gai.flow.dt.i;

/**
 * Date类型。值同DateTime一样窄化为Timestamp。
 *
 */
public class DateType extends DateTimeType {

	@Override
	public String toString() {
		return "date";
	}
}
