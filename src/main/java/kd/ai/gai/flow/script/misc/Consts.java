/*
 * Shared empty values, a zero-length Object array and Collections.EMPTY_LIST, to hand out instead
 * of new instances.
 */
package kd.ai.gai.flow.script.misc;

import java.util.Collections;
import java.util.List;

public final class Consts {

	public static final Object[] EMPTY_OBJ_ARRAY = new Object[0];

	@SuppressWarnings("rawtypes")
	public static final List EMPTY_LIST = Collections.EMPTY_LIST;

	private Consts() {
	}
}
