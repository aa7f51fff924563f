/*
 * Holds the variable values of one flow or sub-flow instance and links it into a tree of parent
 * and child areas, each tied to a host execution. Values are narrowed to the variable's type when
 * stored, and setAt also queues a front-of-queue execution when the variable has commands. The
 * area tracks its live executions; when the last is removed and it isn't canceled, outputs go to
 * the parent and the area detaches. The tree, executions, properties and async branch runtimes are
 * saved to and restored from JSON-style maps.
 */
package kd.ai.gai.flow.flow.core.i.runtime;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.ai.gai.flow.dt.DataType;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.flow.core.DataArea;
import kd.ai.gai.flow.flow.core.Variable;
import kd.ai.gai.flow.flow.core.i.c.async.AsyncUtil;
import kd.ai.gai.flow.flow.core.i.model.FlowImpl;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.Output;
import kd.ai.gai.flow.flow.core.i.model.VariableImpl;
import kd.ai.gai.flow.script.misc.Consts;

/**
 * <p>
 * 流程示例的上下文，是一个访问内存的系统门面。
 * </p>
 */
public final class DataAreaImpl extends PropertyContainerImpl implements DataArea {

	/**
	 * Taken from runtime.nextId() at construction, or from the saved "id" on restore.
	 */
	private String id;
	private DataAreaImpl parent;
	private FlowImpl flow;
	private RuntimeImpl runtime;
	private ExecutionImpl host;

	/**
	 * 流程实例化时，内存被分配，存放执行期的状态
	 */
	private Object[] values;

	/**
	 * Executions running in this area; remove() treats an empty list as the area having finished.
	 */
	private LinkedList<ExecutionImpl> executions = new LinkedList<ExecutionImpl>();
	/**
	 * Stays null until a first child is added, so hasSubDataAreas tells whether a child was ever
	 * created, not whether one exists now.
	 */
	private ArrayList<DataAreaImpl> children;
	/**
	 * Once set, remove() no longer sends outputs to the parent or detaches this area.
	 */
	private boolean canceled = false;
	
	/**
	 * Async branch runtimes keyed by their id; registering an existing id replaces the old entry
	 * only if that one is done.
	 */
	private Map<String, RuntimeImpl> asyncThreads = new HashMap<>();

	private DataAreaImpl() {

	}

	/**
	 * 从JSON对象恢复。
	 * 
	 * @param flows
	 *            流程定义高速散列表
	 * @param runtime
	 *            上下文
	 * @param e
	 *            JSON对象
	 * @param parent
	 *            DataAreaImpl
	 * @return DataAreaImpl
	 */
	@SuppressWarnings("unchecked")
	static DataAreaImpl fromJson(HashMap<String, FlowImpl> flows, RuntimeImpl runtime, Map<String, Object> e,
			DataAreaImpl parent) {
		// The flow definition is resolved first, so an unknown id fails before any state is built.
		String id = (String) e.get("flow");
		FlowImpl flow = flows.get(id);
		if (flow == null) {
			throw new IscBizException("FlowDef (" + id + ") doesn't exist!");
		}

		DataAreaImpl da = new DataAreaImpl();
		da.id = (String) e.get("id");
		da.parent = parent;
		da.flow = flow;
		da.runtime = runtime;
		da.canceled = Boolean.parseBoolean((String) e.get("canceled"));

		// The host is looked up in the runtime by id before executions, values and children are
		// restored, and a missing one is an error.
		restoreHost(runtime, e, da);
		restoreExecutions(flows, runtime, e, da);
		restoreValues(runtime, e, flow, da);

		// Children are restored recursively with this area as their parent.
		restoreChildren(flows, runtime, e, da);
		restoreAsyncThreads(e, da);
		da.restoreProperties(e);

		return da;
	}

	/**
	 * <p>恢复并行分支子流程实例
	 */
	@SuppressWarnings("unchecked")
	private static void restoreAsyncThreads(Map<String, Object> e, DataAreaImpl da) {
		List<Map<String, Object>> threads = (List<Map<String, Object>>) e.get("async_threads");
		if (threads == null) {
			return; // 未保存异步子流程
		}
		for (Map<String, Object> json : threads) {
			// Each branch is rebuilt by this area's flow and goes through the same validation as a
			// live registration.
			RuntimeImpl thread = (RuntimeImpl) da.getFlow().fromJson(json);
			da.registerAsyncThread(thread);
		}
	}

	@SuppressWarnings("unchecked")
	private static void restoreChildren(HashMap<String, FlowImpl> flows, RuntimeImpl runtime, Map<String, Object> e,
			DataAreaImpl da) {
		Collection<Map<String, Object>> children = (Collection<Map<String, Object>>) e.get("children");
		// A missing or empty list leaves children null, matching saveChildren, which writes the
		// key only when children is non-null.
		if (children == null || children.size() == 0) {
			return;
		}

		da.children = new ArrayList<DataAreaImpl>();
		for (Map<String, Object> child : children) {
			DataAreaImpl c = DataAreaImpl.fromJson(flows, runtime, child, da);
			da.children.add(c);
		}
	}

	private static void restoreValues(RuntimeImpl runtime, Map<String, Object> e, FlowImpl flow, DataAreaImpl da) {
		int count = flow.variableCount();
		da.values = new Object[count];
		@SuppressWarnings("unchecked")
		Collection<Object> values = (Collection<Object>) e.get("values");

		// The saved list needs exactly one entry per flow variable; e.g. a flow with 3 variables
		// needs 3 entries, counting the nulls for transient ones.
		if (da.values.length != values.size()) {
			throw new IscBizException("Variables' number dismatches!");
		}

		int i = 0;
		for (Object v : values) {
			VariableImpl var = flow.getVariable(i);
			// Transient variables stay null after restore; their saved entries are placeholders.
			if (!var.isTransient()) {
				DataType type = var.getType();
				da.values[i] = type.narrow(v);
			}
			i++;
		}
	}

	@SuppressWarnings("unchecked")
	private static void restoreExecutions(HashMap<String, FlowImpl> flows, RuntimeImpl runtime, Map<String, Object> e,
			DataAreaImpl da) {
		Collection<Map<String, Object>> executions = (Collection<Map<String, Object>>) e.get("executions");
		// A missing key means nothing was saved, since saveExecutions skips an empty list.
		if (executions == null) {
			return;
		}

		for (Map<String, Object> execution : executions) {
			da.executions.add(ExecutionImpl.fromJson(flows, execution, runtime, da));
		}
	}

	private static void restoreHost(RuntimeImpl runtime, Map<String, Object> e, DataAreaImpl da) {
		String host = (String) e.get("host");
		// toJson writes an empty string when there is no host, so only a non-empty id is resolved.
		if (host != null && host.length() > 0) {
			da.host = runtime.getExecution(host);
			if (da.host == null) {
				throw new IscBizException("Execution (" + host + ") doesn't exist!");
			}
		}
	}

	/**
	 * 存储到json对象
	 * 
	 * @param e
	 *            需要赋值的Map对象
	 */
	void toJson(HashMap<String, Object> e) {
		e.put("id", this.id);
		e.put("host", this.host == null ? "" : this.host.getId());
		e.put("flow", this.flow.getId());
		// The flow's crc is saved, but fromJson doesn't read it.
		e.put("crc", this.flow.getCrc());
		// Stored as a string to match Boolean.parseBoolean in fromJson.
		e.put("canceled", String.valueOf(this.canceled));

		saveValues(e);
		saveExecutions(e);
		saveChildren(e);
		saveProperties(e);
		saveSubThreads(e);
	}

	/**
	 * <p>保存并行分支的子流程实例
	 */
	private void saveSubThreads(HashMap<String, Object> e) {
		List<Map<String, Object>> threads = new ArrayList<>(asyncThreads.size());
		for (RuntimeImpl thread : asyncThreads.values()) {
			threads.add(thread.toJson());
		}
		// Always written, even when empty. restoreAsyncThreads also accepts a missing key.
		e.put("async_threads", threads);
	}

	private void saveExecutions(HashMap<String, Object> e) {
		if (this.executions.size() == 0) {
			return;
		}

		ArrayList<Object> executions = new ArrayList<Object>();
		e.put("executions", executions);

		for (ExecutionImpl d : this.executions) {
			HashMap<String, Object> execution = new HashMap<String, Object>();
			executions.add(execution);
			d.toJson(execution);
		}
	}

	private void saveChildren(HashMap<String, Object> e) {
		if (this.children != null) {
			ArrayList<Object> children = new ArrayList<Object>(this.children.size());
			e.put("children", children);
			for (DataAreaImpl d : this.children) {
				HashMap<String, Object> mem = new HashMap<String, Object>();
				children.add(mem);
				d.toJson(mem);
			}
		}
	}

	private void saveValues(HashMap<String, Object> e) {
		ArrayList<Object> values = new ArrayList<Object>(this.values.length);
		e.put("values", values);
		for (int i = 0; i < this.values.length; i++) {
			VariableImpl v = flow.getVariable(i);
			// Transient variables are saved as null so list positions still match variable
			// addresses.
			if (v.isTransient()) {
				values.add(null);
			} else {
				DataType type = v.getType();
				values.add(type.forJson(this.values[i]));
			}
		}
	}

	/**
	 * 根Memory
	 */
	public DataAreaImpl(RuntimeImpl runtime) {
		// The root area uses the runtime's own flow and no host, so getHost falls back to the root
		// execution.
		this(runtime, runtime.getFlow(), null);
	}

	/**
	 * <p>
	 * 增加Execution
	 * </p>
	 * 
	 * @param e
	 *            要被增加的Execution
	 */
	void add(ExecutionImpl e) {
		executions.add(e);
	}

	/**
	 * <p>
	 * 子流程的Memory
	 * </p>
	 * 
	 * @param host
	 *            所属节点的Execution，也是子流程定义的对应节点
	 * @param flow
	 *            运行时流程定义
	 * @param input_a
	 *            输入参数地址
	 * @param input_v
	 *            输入参数值
	 */
	public DataAreaImpl(ExecutionImpl host, FlowImpl flow, int[] input_a, Object[] input_v) {
		this(host.getRuntime(), flow, host);

		// input_a and input_v are parallel arrays; e.g. addresses {2,0} with values {x,y} set
		// values[2]=x and values[0]=y, overriding initial values without narrowing or events.
		for (int i = 0; i < input_a.length; i++) {
			this.values[input_a[i]] = input_v[i];
		}

		// The parent is the host execution's area, and its child list is created on first use.
		this.parent = host.getMemory();
		if (this.parent.children == null) {
			parent.children = new ArrayList<DataAreaImpl>();
		}
		this.parent.children.add(this);
	}

	/**
	 * 移除Execution
	 * 
	 * @param e
	 *            被移除的Execution
	 */
	void remove(ExecutionImpl e) {
		this.executions.remove(e);

		// The area completes when its last execution leaves, unless it was canceled; outputs reach
		// the parent before the area is removed from the parent's children.
		if (executions.size() == 0 && !canceled) {
			output2parent();

			this.parent.children.remove(this);
			this.host = null; // help gc
		}
	}

	/**
	 * <p>
	 * 输出至父流程
	 * </p>
	 */
	private void output2parent() {
		// 输出参数赋值
		NodeImpl sub = (NodeImpl) getHost().getDefine();
		Output output = sub.getOutput();
		if (output != null) {
			output.output(this);
		}
	}

	/**
	 * <p>
	 * 设置当前内存已取消
	 * </p>
	 */
	public void setCanceled() {
		this.canceled = true;
	}

	/**
	 * <p>
	 * 从当前数据范围内的执行个数
	 * </p>
	 * 
	 * @return 个数
	 */
	public int getExecutionCount() {
		return executions.size();
	}

	@Override
	public RuntimeImpl getRuntime() {
		return this.runtime;
	}

	@Override
	public FlowImpl getFlow() {
		return this.flow;
	}

	/**
	 * 初始化Memory
	 * 
	 * @param runtime
	 *            流程上下文
	 * @param flow
	 *            运行时Flow
	 * @param host
	 *            所属节点的Execution，也是子流程定义的对应节点
	 */
	private DataAreaImpl(RuntimeImpl runtime, FlowImpl flow, ExecutionImpl host) {
		this.host = host;
		this.flow = flow;
		this.runtime = runtime;

		// Ids are drawn from the runtime's counter.
		this.id = String.valueOf(runtime.nextId());
		int count = flow.variableCount();

		this.values = new Object[count];
		// Every slot starts from its variable's initial value through reset.
		for (int i = 0; i < count; i++) {
			VariableImpl v = flow.getVariable(i);
			reset(v);
		}
	}

	@Override
	public String getId() {
		return this.id;
	}

	/**
	 * 内存的主人(子流程或并行中间节点)，未绑定时取根Execution。
	 */
	public ExecutionImpl getHost() {
		// Bound to the root execution the first time it is asked for, then cached.
		if (this.host == null) {
			host = runtime.getRootExecution();
		}

		return host;
	}

	@Override
	public Object getAt(Variable v) {
		return innerGet((VariableImpl) v);
	}

	@Override
	public Object getAt(int address) {
		return values[address];
	}

	/**
	 * <p>
	 * 取值
	 * </p>
	 * 
	 * @param v
	 *            VariableImpl
	 * @return 变量值
	 */
	private Object innerGet(final VariableImpl v) {
		return values[v.getAddress()];
	}

	/**
	 * <p>
	 * 内部赋值实现，无事件。值按变量类型收窄后保存。
	 * </p>
	 * 
	 * @param v
	 *            VariableImpl
	 * @param value
	 *            输入值
	 */
	void innerSetAt(final VariableImpl v, Object value) {
		int address = v.getAddress();
		// narrow converts the value to the variable's declared type before it is stored; no event
		// fires here.
		this.values[address] = v.getType().narrow(value);
	}

	/**
	 * <p>
	 * 清除缓存数据
	 * </p>
	 * 
	 * @param v
	 *            VariableImpl
	 */
	public void clear(VariableImpl v) {
		int address = v.getAddress();
		this.values[address] = null;
	}

	/**
	 * <p>
	 * 重置为初始值，不触发事件
	 * </p>
	 * 
	 * @param v
	 *            VariableImpl
	 */
	public void reset(VariableImpl v) {
		clear(v);

		Object init = v.getInitValue();
		if (init == null) {
			return;
		}

		// An array initial value is copied into a new list on every reset, so instances don't
		// share it; e.g. int[]{1,2} becomes [1,2] before narrowing.
		if (!init.getClass().isArray()) {
			innerSetAt(v, init);
		} else {
			int len = Array.getLength(init);
			List<Object> list = new ArrayList<>(len);
			for (int i = 0; i < len; i++) {
				list.add(Array.get(init, i));
			}
			innerSetAt(v, list);
		}
	}

	/**
	 * <p>
	 * 发射事件：变量有关联命令时，创建Execution并优先执行
	 * </p>
	 * 
	 * @param v
	 *            VariableImpl
	 */
	private void fireEvent(VariableImpl v) {
		// Variables without commands fire nothing; otherwise the new execution goes to the front
		// of the runtime queue, ahead of those already waiting.
		if (v.getCommandCount() > 0) {
			ExecutionImpl e = new ExecutionImpl(getHost(), v, this);
			runtime.pushAtFirst(e);
		}
	}

	/**
	 * <p>
	 * 赋值并触发事件。<br/>
	 * 已知限制：不能阻止事件处理中的重复修改。
	 * </p>
	 * 
	 * @param v
	 *            VariableImpl
	 * @param value
	 *            输入值
	 */
	public void setAt(VariableImpl v, Object value) {
		// The value is stored before the event is queued, so handlers read the narrowed value.
		innerSetAt(v, value);
		fireEvent(v);
	}

	/**
	 * <p>
	 * 获得父DataArea
	 * </p>
	 * 
	 * @return 父上下文
	 */
	@Override
	public DataAreaImpl getParent() {
		return this.parent;
	}

	/**
	 * <p>
	 * 返回子DataAreaImpl
	 * </p>
	 * 
	 * @return 子DataArea
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<DataAreaImpl> getChildren() {
		if (children != null) {
			// A read-only view, so callers can't change the child list.
			return Collections.unmodifiableList(children);
		}
		// A shared empty list when no child was ever created.
		return (List<DataAreaImpl>) Consts.EMPTY_LIST;
	}

	/**
	 * @return true，有子节点DataArea；false，没有
	 */
	public boolean hasSubDataAreas() {
		return children != null;
	}

	@Override
	public String toString() {
		return this.id;
	}

	/**
	 * <p>注册异步分支子流程实例
	 *
	 * @param thread 分支流程实例
	 */
	public void registerAsyncThread(RuntimeImpl thread) {
		validateAsyncThreadRuntime(thread);
		asyncThreads.put(thread.getId(), thread);
	}

	/**
	 * <p>根据主键取异步分支流程实例
	 *
	 * @param threadId 分支流程实例ID
	 * @return 分支流程实例，不存在时为null
	 */
	public RuntimeImpl getAsyncThread(String threadId) {
		return asyncThreads.get(threadId);
	}

	/**
	 * <p>校验子流程实例，子流程定义一致性，以及主键唯一且已结束</p>
	 *
	 * @param asyncThread 分支流程实例
	 */
	private void validateAsyncThreadRuntime(RuntimeImpl asyncThread) {
		// 校验流程定义一致性
		if (runtime.getFlow() != asyncThread.getFlow()) {
			// Both runtimes must hold the same flow definition object, compared by identity.
			throw new IllegalArgumentException("异步分支的流程实例与当前流程实例的流程定义不一致。");
		}
		// 校验主键唯一且已结束
		String asyncThreadId = asyncThread.getId();
		RuntimeImpl old = asyncThreads.get(asyncThreadId);
		// An existing id may be reused only once the branch under that id is done.
		if (old != null && !AsyncUtil.isDone(old)) {
			throw new IllegalArgumentException("ID为“" + asyncThreadId + "”的分支实例已存在且未结束。");
		}
	}
}
