/*
 * Time type that keeps DateTimeType's behaviour and reports itself as "time".
 */
package kd.ai.gai.flow.dt.i;

/**
 * Time类型。值同DateTime一样窄化为Timestamp。
 *
 */
public class TimeType extends DateTimeType {

	@Override
	public String toString() {
		return "time";
	}
}
