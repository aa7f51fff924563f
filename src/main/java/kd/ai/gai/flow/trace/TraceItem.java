/*
 * Records one traced task. TraceManager creates it when the task starts, and the constructor
 * copies the parent link and the inner-trace switch from the enclosing item. submit then stamps
 * the final state and duration and passes the item to the current TraceOutput unless tracing was
 * disabled. Item ids come from the same TraceOutput.newId source as trace ids.
 */
package kd.ai.gai.flow.trace;

import java.sql.Timestamp;

public final class TraceItem {

	// 开始任务时赋值
	private long traceId;
	private String type;
	private String number;
	private long defId;

	private boolean disableInnerTrace = false;
	private long id;
	private Timestamp startTime;

	// 外部可能设置 tag
	private String tag;

	// 任务结束时计算得到
	private TraceState state;
	private int elapsedTime;

	// 取 prior 得来
	private long priorId = 0L;
	/**
	 * Stays " " when there is no prior item, or when the prior item never had a tag set.
	 */
	private String priorTag = " ";

	TraceItem(long traceId, String type, String number, long defId, TraceItem prior) {
		this.traceId = traceId;
		this.type = type;
		this.number = ensure(number);

		// Drawn from the active TraceOutput, so uniqueness depends on that implementation.
		this.id = TraceOutput.INSTANCE.get().newId();
		// A zero defId is replaced by the negated item id, e.g. id 42 gives defId -42.
		this.defId = (defId != 0L) ? defId : -id;
		this.startTime = new Timestamp(System.currentTimeMillis());

		if (prior != null) {
			this.priorId = prior.id;
			this.priorTag = (prior.tag == null) ? " " : prior.tag;
			// Copying the flag means children started after disableTrace on the parent are also
			// skipped, while items already created keep their own flag.
			this.disableInnerTrace = prior.disableInnerTrace;
		}
	}

	private String ensure(String number) {
		if (number == null || number.length() == 0) {
			return "{none}";
		}
		return number;
	}

	public boolean isDisableTrace() {
		return disableInnerTrace;
	}

	public long getId() {
		return id;
	}

	public long getDefId() {
		return defId;
	}

	public String getNumber() {
		return number;
	}

	public String getType() {
		return type;
	}

	public String getTag() {
		return tag;
	}

	public long getTraceId() {
		return traceId;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public int getElapsedTime() {
		return elapsedTime;
	}

	public long getPriorId() {
		return priorId;
	}

	public String getPriorTag() {
		return priorTag;
	}

	public TraceState getState() {
		return state;
	}

	@Override
	public String toString() {
		return number + "@" + type + "/" + defId;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/** 禁用后当前 item 及之后开始的子 item 不再记录 */
	public void disableTrace() {
		disableInnerTrace = true;
	}

	/** 恢复当前 item 及之后开始的子 item 的记录 */
	public void enableTrace() {
		disableInnerTrace = false;
	}

	/**
	 * TraceManager.innerEndTask calls this right after popping the item, so the duration covers
	 * the whole task invocation.
	 */
	void submit(TraceState state) {
		assert state != null;
		this.state = state;

		// 时长最小为 1ms
		this.elapsedTime = (int) Math.max(1, System.currentTimeMillis() - startTime.getTime());

		// A disabled item is still popped from the stack but is never passed to save.
		if (!disableInnerTrace) {
			TraceOutput.INSTANCE.get().save(this);
		}
	}

}
