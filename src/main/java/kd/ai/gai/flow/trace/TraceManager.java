/*
 * Keeps a per-thread stack of TraceItems around task invocations. The public entry points check
 * TraceOutput.isTraceEnabled and call the task directly when tracing is off. When tracing is on,
 * they either push a child item onto the thread's existing context or create a new context that is
 * removed in a finally block. runWithTrace pushes an item, invokes the task and then pops and
 * submits it with S or F. Because of that push/pop pairing, the last stack element is always the
 * innermost running item and becomes the prior of the next one.
 */
package kd.ai.gai.flow.trace;

import java.util.LinkedList;

/**
 * 无论任务正常结束还是抛出异常，跟踪栈（stack）都要正确回滚（roll back），
 * 否则 stack 中会残留数据占用内存，后续跟踪也无法正确计算相对深度。
 */
public class TraceManager {

	public static final String UNDEFINED = "UNDEFINED";

	/**
	 * 跟踪开启时带跟踪执行任务，否则直接执行
	 */
	public static Object trace(long traceId, String type, String number, long defId, TraceTask task) {
		// When there is no context, this starts a new context under the given traceId (0 makes
		// TraceInfo generate one), whereas run wraps the task in an UNDEFINED parent.
		if (TraceOutput.INSTANCE.get().isTraceEnabled()) {
			return withTrace(traceId, type, number, defId, task);
		} else {
			return task.invoke();
		}
	}

	/**
	 * 以给定的 item 作为跟踪上下文执行任务，current 为 null 时直接执行
	 */
	public static Object trace(TraceItem current, TraceTask task) {
		if (current != null) {
			return traceWithTrace(current, task);
		} else {
			return task.invoke();
		}
	}

	/** 获取当前 trace 任务的 item 信息，可能为 null */
	public static TraceItem current() {
		TraceInfo traceInfo = ctx.get();
		if (traceInfo == null) {
			return null; // not run with trace
		}

		if (traceInfo.stack.isEmpty()) {
			return null; // run with trace, but completed
		} else {
			return traceInfo.stack.getLast(); // run with trace
		}
	}

	/**
	 * 判断上下文环境是否包含指定类型
	 */
	public static boolean contains(String type) {
		TraceInfo traceInfo = ctx.get();
		if (traceInfo == null) {
			return false;
		}

		// LinkedList iteration goes from the outermost item to the innermost; type must not be
		// null.
		for (TraceItem item : traceInfo.stack) {
			if (type.equals(item.getType())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 禁用当前 item 的跟踪，不影响父 item
	 */
	public static void disableTrace() {
		TraceItem item = current();
		if (item != null) {
			item.disableTrace();
		}
	}

	public static void enableTrace() {
		TraceItem item = current();
		if (item != null) {
			item.enableTrace();
		}
	}

	/**
	 * 兼顾开关的快捷入口，不需传入跟踪 ID，无上下文时创建 UNDEFINED 跟踪
	 */
	public static Object run(String type, String number, long defId, TraceTask task) {
		if (TraceOutput.INSTANCE.get().isTraceEnabled()) {
			return runWithTrace(type, number, defId, task);
		} else {
			return task.invoke();
		}
	}

	private static Object withTrace(long traceId, String type, String number, long defId, TraceTask task) {
		TraceInfo traceInfo = ctx.get();
		// With an existing context, the traceId argument is ignored and the item takes the
		// context's trace id.
		if (traceInfo != null) {
			return runWithTrace(traceInfo, type, number, defId, task);
		}
		return runWithNewTrace(traceId, type, number, defId, task);
	}

	private static Object traceWithTrace(TraceItem current, TraceTask task) {
		TraceInfo traceInfo = ctx.get();
		if (traceInfo != null) {
			// With a context, the given item is not pushed itself; a fresh item copying its type,
			// number and defId is pushed with a new id and with the stack top as prior.
			return runWithCurrentTrace(traceInfo, current, task);
		}
		return runWithNewTrace(current, task);
	}

	/**
	 * 把父任务作为子任务执行
	 */
	private static Object runWithCurrentTrace(TraceInfo info, TraceItem current, TraceTask task) {
		String type = current.getType();
		String number = current.getNumber();
		long defId = current.getDefId();
		return runWithTrace(info, type, number, defId, new TraceTask() {
			@Override
			public Object invoke() {
				return task.invoke();
			}
		});
	}

	/**
	 * 新建上下文并压入给定的 item，特殊用途，一般不应使用
	 */
	private static Object runWithNewTrace(TraceItem current, TraceTask task) {
		TraceInfo traceInfo = newTrace(current.getTraceId());
		// The item is placed at the bottom of the new stack and is never submitted, because
		// endTrace removes the context without calling innerEndTask.
		traceInfo.stack.add(current);
		try {
			return task.invoke();
		} finally {
			endTrace();
		}
	}

	private static long newTraceId() {
		return TraceOutput.INSTANCE.get().newId();
	}

	/**
	 * 创建新的 trace 上下文，如果存在就覆盖掉
	 */
	private static TraceInfo newTrace(long traceId) {
		// Every caller reaches this only after finding ctx empty, so nothing live is overwritten
		// on those paths.
		TraceInfo traceInfo = new TraceInfo(traceId);
		ctx.set(traceInfo);
		return traceInfo;
	}

	private static void endTrace() {
		// Removes the whole context, so it belongs only in the finally of the call that created
		// it; nested levels pop with innerEndTask instead.
		ctx.remove();
	}

	private static Object runWithTrace(String type, String number, long defId, TraceTask task) {
		TraceInfo traceInfo = ctx.get();
		if (traceInfo != null) {
			return runWithTrace(traceInfo, type, number, defId, task);
		} else {
			return runWithUndefinedTrace(type, number, defId, task);
		}
	}

	/**
	 * 以给定的跟踪 ID 新建上下文执行任务，结束后清除上下文
	 */
	private static Object runWithNewTrace(long traceId, String type, String number, long defId, TraceTask task) {
		TraceInfo info = newTrace(traceId);
		try {
			return runWithTrace(info, type, number, defId, task);
		} finally {
			endTrace();
		}
	}

	/**
	 * 无上下文时先压入一个 UNDEFINED 父任务，再执行实际任务
	 */
	private static Object runWithUndefinedTrace(String type, String number, long defId, TraceTask task) {

		final TraceInfo info = newTrace(newTraceId());
		try {
			// Builds a two-level stack: the UNDEFINED item, with defId 0 and therefore -id, is the
			// parent, and the real task is pushed above it and popped first.
			return runWithTrace(info, TraceManager.UNDEFINED, getUndefinedTraceNumber(), 0L, new TraceTask() {
				@Override
				public Object invoke() {
					return runWithTrace(info, type, number, defId, task);
				}
			});
		} finally {
			endTrace();
		}
	}

	/**
	 * 找到任务入口，并附加当前用户名
	 *
	 * @return 形如 类名.方法名(文件名:行号) - 用户名
	 */
	private static String getUndefinedTraceNumber() {
		String entry = findBestEntryOfUnknownTrace();
		String user = TraceOutput.INSTANCE.get().getUserName();

		return entry + ((user == null) ? "" : " - " + user);
	}

	private static Object runWithTrace(TraceInfo info, String type, String number, long defId, TraceTask task) {

		// The state stays F if task.invoke throws, so the finally block submits a failure; S is
		// set only after a normal return.
		TraceState state = TraceState.F; // just init F
		innerBeginTask(info, type, number, defId);
		try {
			Object result = task.invoke();
			state = TraceState.S;
			return result;
		} finally {
			innerEndTask(info, state);
		}
	}

	private static void innerBeginTask(TraceInfo info, String type, String number, long defId) {
		// The stack top before the push is the parent whose id and tag the new item records.
		TraceItem prior = (info.stack.isEmpty()) ? null : info.stack.getLast();
		TraceItem current = new TraceItem(info.traceId, type, number, defId, prior);
		info.stack.addLast(current);
	}

	private static void innerEndTask(TraceInfo info, TraceState state) {
		// Pops the item pushed by the matching innerBeginTask; the try/finally nesting in
		// runWithTrace keeps each pop paired with its push.
		TraceItem item = info.stack.removeLast();
		item.submit(state);
	}

	private static class TraceInfo {

		private long traceId;
		private LinkedList<TraceItem> stack = new LinkedList<>();

		TraceInfo(long traceId) {
			// Zero means no trace id was supplied, so one is requested from TraceOutput.
			if (traceId != 0L) {
				this.traceId = traceId;
			} else {
				this.traceId = TraceOutput.INSTANCE.get().newId();
			}
		}

	}

	/**
	 * 沿调用栈查找 kd.ai.gai. 下最外层的入口位置，遇到 TaskQueue 或 JobRunner 停止
	 */
	public static String findBestEntryOfUnknownTrace() {
		String entry = TraceManager.UNDEFINED;
		StackTraceElement[] list = Thread.currentThread().getStackTrace();
		// Starts at index 4 to skip the innermost frames and walks outward. Each frame of a new
		// class overwrites entry, so the outermost qualifying frame wins. Consecutive frames of
		// the same class keep the first one seen: frames A.x, B.y, B.z give B.y(...). If no frame
		// qualifies, UNDEFINED is returned.
		for (int i = 4; i < list.length; i++) {
			StackTraceElement e = list[i];
			String className = e.getClassName();
			if (!className.startsWith("kd.ai.gai.")) {
				break;
			}
			if (className.contains(".TaskQueue") || className.contains(".JobRunner")) {
				break;
			}
			String simpleName = getSimpleClassName(e);
			if (!entry.startsWith(simpleName)) {
				entry = simpleName + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
			}
		}
		return entry;
	}

	private static String getSimpleClassName(StackTraceElement e) {
		String name = e.getClassName();
		int i = name.lastIndexOf('.');
		if (i < 0) {
			return name;
		}
		// Only the package is stripped, so a nested class such as kd.ai.gai.X$1 yields X$1.
		return name.substring(i + 1);
	}

	/**
	 * Because the context is per thread, another thread starts with none; it can join an existing
	 * trace by passing a captured TraceItem to trace(TraceItem, TraceTask).
	 */
	private static ThreadLocal<TraceInfo> ctx = new ThreadLocal<>();

}
