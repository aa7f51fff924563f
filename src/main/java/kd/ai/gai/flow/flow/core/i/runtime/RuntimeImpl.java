/*
 * Holds and drives the run-time state of one flow instance. That state is a map of registered
 * executions keyed by id, a main queue and a low-priority queue of executions waiting to run, the
 * root data area, a numbering counter, an error stack and the lifecycle state. execute starts a
 * run only once, from Created. signal, terminate, suspend, failed and resume first check the state
 * and act on the root or a named execution, then start ControllerImpl.execute only when setRunning
 * moves the state to Running. The controller takes work through pop, which drains the main queue
 * before the low-priority one and records what it took in lastExecution. toJson and fromJson save
 * and rebuild all this, with the queues stored as lists of execution ids.
 */
package kd.ai.gai.flow.flow.core.i.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.flow.core.EnactmentService;
import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.FlowTrace;
import kd.ai.gai.flow.flow.core.Logger;
import kd.ai.gai.flow.flow.core.Node;
import kd.ai.gai.flow.flow.core.Profile;
import kd.ai.gai.flow.flow.core.Variable;
import kd.ai.gai.flow.flow.core.i.c.common.Pause;
import kd.ai.gai.flow.flow.core.i.c.composite.StartSubNodes;
import kd.ai.gai.flow.flow.core.i.model.AbstractExecutable;
import kd.ai.gai.flow.flow.core.i.model.FlowImpl;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.VariableImpl;
import kd.ai.gai.flow.flow.core.plugin.Callback;
import kd.ai.gai.flow.misc.mem.MemoryControl;
import kd.ai.gai.flow.misc.mem.RuntimeContext;

/**
 * Also acts as the RuntimeContext for memory control, answering isMemoryControlEnabled.
 */
public class RuntimeImpl extends PropertyContainerImpl implements FlowRuntime, RuntimeContext {
    /**
     * Key under which toJson stores the id of lastExecution and fromJson reads it back.
     */
    private static final String LAST_EXECUTION = "last-execution";
    /**
     * Suffix of the per-scope property holding a set of break-point indexes, read by
     * existsInterrupt.
     */
    private static final String BREAK_POINTS = "BREAK_POINTS";
    private String id; // 流程运行实例Id
    private FlowImpl flow; // 流程设计定义
    private int counter = 0; // 初始化为0，用来对flow中的element进行编号，持久化时也会保存
    /**
     * Volatile, so a state change made on one thread is visible to another; it starts at Created,
     * and isStarted treats every other value as started.
     */
    private volatile FlowRuntime.State state = FlowRuntime.State.Created; // 表示流程的运行状态
    private HashMap<String, ExecutionImpl> executions = new HashMap<>(); // 所有执行实例，包括父级，kv对
    /**
     * push honours each node's queue mode here, and pop always serves this queue before
     * lowPriorityQueue; while it is non-empty, isInterrupted is true.
     */
    private LinkedList<ExecutionImpl> executionQueue = new LinkedList<>(); // 待执行的执行实例队列
    /**
     * Served by pop only when executionQueue is empty; getNext and isInterrupted ignore it.
     */
    private LinkedList<ExecutionImpl> lowPriorityQueue = new LinkedList<>(); // 低优先级的执行实例队列
    private DataAreaImpl rootMemory;
    private ExecutionImpl rootExecution; // 流程最外层的执行实例
    /**
     * Set by pop and by fromJson; it answers the #EXECUTION property and goes back to the queue
     * head when a running flow is stopped or saved.
     */
    private ExecutionImpl lastExecution; // 最后出队列的执行实例
    private Profile profile = Profile.NONE; // 流程执行环境Profile
    /**
     * Built from Profile.NONE while the object is still being constructed; setProfile replaces it,
     * and setFlowTrace can override it without changing profile.
     */
    private FlowTrace trace = Profile.NONE.getTrace(this);
    /**
     * Used as a stack: pushError adds at the head and getError reads the head. toJson does not
     * write it.
     */
    private transient LinkedList<Throwable> errors = new LinkedList<>(); // 记录错误信息
    // 工作流的日志级别，默认设置为WARN
    private Logger.Level loggerLevel = Logger.Level.WARN;
    /**
     * Null means not yet computed; the first isMemoryControlEnabled call fills it and later calls
     * reuse it.
     */
    private transient Boolean memoryControlEnabled = null;

    /**
     * Reads the __MEMORY_CTRL_ENABLED property through get, which falls through to the root
     * execution, and converts it with D.x; without that property, the global MemoryControl setting
     * decides. The answer is cached, so later changes to either source are not seen.
     */
    @Override
    public boolean isMemoryControlEnabled() {
        if (memoryControlEnabled == null) {
            Object v = get("__MEMORY_CTRL_ENABLED");
            if(v != null) {
                memoryControlEnabled = D.x(v);
            } else {
                memoryControlEnabled = MemoryControl.REF.get().isEnabled();
            }
        }
        return memoryControlEnabled;
    }

    /**
     * Used only by fromJson, which fills the fields itself instead of building a new root
     * execution.
     */
    private RuntimeImpl() {
    }

    /**
     * Rebuilds a runtime from a map produced by toJson. counter comes back as a string, so a
     * missing or non-numeric value makes Integer.parseInt throw. The data area is restored first
     * because the later steps resolve ids through getExecution, against the executions map as it
     * stands after that restore.
     */
    public static RuntimeImpl fromJson(FlowImpl flow, Map<String, Object> root) {
        // Only the given flow is offered to the data-area restore, keyed by its id.
        HashMap<String, FlowImpl> flows = new HashMap<>();
        flows.put(flow.getId(), flow);
        RuntimeImpl runtime = new RuntimeImpl();
        runtime.flow = flow;
        runtime.state = FlowRuntime.State.valueOf((String) root.get("state"));
        runtime.id = (String) root.get("id");
        runtime.counter = Integer.parseInt((String) root.get("counter"));
        runtime.setProfile(Profile.valueOf((String) root.get("profile")));
        runtime.restoreProperties(root);

        restoreRootDataArea(flows, runtime, root);
        restoreLastExecution(runtime, root);
        restoreExecutionQueue(runtime, root);
        restoreLowPriorityQueue(runtime, root);
        return runtime;
    }

    /**
     * Ids that match no registered execution are dropped silently, and a missing list leaves the
     * queue empty.
     */
    private static void restoreExecutionQueue(RuntimeImpl runtime, Map<String, Object> root) {
        List<String> ids = (List<String>) root.get("execution-queue");
        if (ids != null) {
            for (String id : ids) {
                ExecutionImpl e = runtime.getExecution(id);
                if(e != null) {
                    runtime.executionQueue.add(e);
                }
            }
        }
    }

    private static void restoreLowPriorityQueue(RuntimeImpl runtime, Map<String, Object> root) {
        List<String> ids = (List<String>) root.get("low-priority-queue");
        if (ids != null) {
            for (String id : ids) {
                ExecutionImpl e = runtime.getExecution(id);
                if(e != null) {
                    runtime.lowPriorityQueue.add(e);
                }
            }
        }
    }


    /**
     * A missing key gives a null id, and HashMap.get(null) then yields null, so lastExecution
     * stays null.
     */
    private static void restoreLastExecution(RuntimeImpl runtime, Map<String, Object> root) {
        String id = (String) root.get(LAST_EXECUTION);
        runtime.lastExecution = runtime.getExecution(id);
    }

    private static void restoreRootDataArea(HashMap<String, FlowImpl> flows, RuntimeImpl runtime,
            Map<String, Object> root) {
        Map<String, Object> mem = (Map<String, Object>) root.get("memory");
        runtime.rootMemory = DataAreaImpl.fromJson(flows, runtime, mem, null);
    }

    /**
     * Produces the map that fromJson reads back; state, counter and profile are all stored as
     * strings.
     */
    public Map<String, Object> toJson() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("id", this.id);
        // A runtime saved mid-run is recorded as Waiting, so a restored runtime is not Running and
        // setRunning can start the controller again.
        FlowRuntime.State state = this.isRunning() ? FlowRuntime.State.Waiting : this.state;
        data.put("state", state.name());
        data.put("counter", String.valueOf(this.counter));
        data.put("profile", this.profile.name());

        saveDataAreas(data);
        saveProperties(data);
        saveLastExecution(data);
        saveExecutionQueue(data);
        saveLowPriorityQueue(data);
        return data;
    }

    private void saveDataAreas(HashMap<String, Object> data) {
        HashMap<String, Object> mem = new HashMap<>();
        data.put("memory", mem);
        this.rootMemory.toJson(mem);
    }

    private void saveLastExecution(HashMap<String, Object> data) {
        if (this.lastExecution != null) {
            data.put(LAST_EXECUTION, this.lastExecution.getId());
        }
    }

    /**
     * While running, the execution the controller last popped is written first, ahead of the
     * pending queue, so after a restore it is the first one pop returns. Example: lastExecution e5
     * with queue [e7, e8] saves [e5, e7, e8].
     */
    private void saveExecutionQueue(HashMap<String, Object> data) {
        List<String> list = new ArrayList<>(executionQueue.size());
        if(this.isRunning()) {
            list.add(this.getLastExecution().getId());
        }
        for (ExecutionImpl e : this.executionQueue) {
            list.add(e.getId());
        }
        data.put("execution-queue", list);
    }

    private void saveLowPriorityQueue(HashMap<String, Object> data) {
        List<String> list = new ArrayList<>(lowPriorityQueue.size());
        for (ExecutionImpl e : this.lowPriorityQueue) {
            list.add(e.getId());
        }
        data.put("low-priority-queue", list);
    }

    /**
     * Creates a fresh runtime in the Created state with an empty root data area.
     */
    public RuntimeImpl(FlowImpl flow, String id) {
        this.flow = flow;
        this.id = id;
        rootMemory = new DataAreaImpl(this);
        // The result is not kept here; within this class, rootExecution is assigned only by
        // register, for an execution whose parent is null.
        new ExecutionImpl(null, flow.getRoot(), rootMemory);
    }

    /**
     * Copies the arguments by position into the flow's input variables in the root data area.
     * Example: two input variables and three arguments throw the count-mismatch error before
     * anything is written. A NumberFormatException raised while storing becomes the type-mismatch
     * error.
     */
    public void assignInput(Object[] input) {
        List<VariableImpl> variables = flow.getInputVariables();
        if(variables.size()!=input.length) {
            throw new IscBizException(ResManager.loadKDString("参数个数不匹配!", "RuntimeImpl_0", "isc-iscb-util"));
        }
        try {
            for(int i = 0; i < input.length; i++) {
                VariableImpl v = variables.get(i);
                rootMemory.clear(v);
                rootMemory.innerSetAt(v, input[i]);
            }
        } catch (NumberFormatException e) {
            throw new IscBizException(ResManager.loadKDString("参数类型不匹配。", "RuntimeImpl_1", "isc-iscb-util"), e);
        }

    }

    /**
     * Unless stoppedOnly is true, the interrupted execution goes back to the head of the queue. A
     * running flow then becomes Suspended when the root execution sits on the after-suspended
     * pause command, otherwise Waiting; any other state is left unchanged.
     */
    void setStopped(boolean stoppedOnly) {
        if (!stoppedOnly && this.isRunning() && this.lastExecution != null) {
            // 保存于执行队列头部
            this.executionQueue.addFirst(this.lastExecution);
        }
        if (this.isRunning()) {
            if (this.rootExecution.current().getLabel() == Pause.CMD_AFTER_SUSPENDED.getLabel()) {
                this.state = FlowRuntime.State.Suspended;
            } else {
                this.state = FlowRuntime.State.Waiting;
            }
        }
    }

    /**
     * Skips an execution already waiting in either queue, so repeated pushes do not queue it
     * twice. The node's queue mode picks the end: FIRST puts it at the head and LAST at the tail;
     * any other mode throws.
     */
    public void push(ExecutionImpl e) {
        if (e == null) {
            throw new NullPointerException();
        }
        if (executionQueue.contains(e) || lowPriorityQueue.contains(e)) {
            return;
        }
        switch (e.getDefine().getQueueMode()) {
        case FIRST:
            executionQueue.addFirst(e);
            break;
        case LAST:
            executionQueue.addLast(e);
            break;
        default:
            throw new IscBizException("Impossible error!");
        }
    }

    /**
     * Appends with no null check, and checks for duplicates only against this queue, not the main
     * one.
     */
    public void pushLowPriority(ExecutionImpl e) {
        if (lowPriorityQueue.contains(e)) {
            return;
        }
        lowPriorityQueue.add(e);
    }

    public boolean executionQueueIsEmpty() {
        return executionQueue.isEmpty();
    }

    /**
     * Unlike push, adds at the head without checking for duplicates, so the same execution can sit
     * in the queue more than once.
     */
    public void pushAtFirst(ExecutionImpl e) {
        if (e == null) {
            throw new NullPointerException();
        }
        executionQueue.addFirst(e);
    }

    public ExecutionImpl getRootExecution() {
        return rootExecution;
    }

    /**
     * Returns null when both queues are empty, leaving lastExecution as it was. Example: main [a]
     * and low [b] give a, then b, then null.
     */
    ExecutionImpl pop() {
        ExecutionImpl e = null;
        if (executionQueue.size() > 0) {
            e = (lastExecution = executionQueue.removeFirst());
        } else if (lowPriorityQueue.size() > 0) {
            e = (lastExecution = lowPriorityQueue.removeFirst());
        }
        return e;
    }

    /**
     * Peeks without removing and ignores the low-priority queue; with an empty main queue it
     * answers the root execution.
     */
    public ExecutionImpl getNext() {
        if (executionQueue.size() > 0) {
            return executionQueue.getFirst();
        }
        return this.rootExecution;
    }

    public ExecutionImpl getLastExecution() {
        return this.lastExecution;
    }

    /**
     * Post-increment: the first call on a new runtime returns 0 and leaves counter at 1. The value
     * survives toJson and fromJson.
     */
    public int nextId() {
        return this.counter++;
    }

    /**
     * Also rebuilds trace from the new profile, replacing any trace set with setFlowTrace.
     */
    public void setProfile(Profile profile) {
        this.profile = profile;
        this.trace = profile.getTrace(this);
    }

    @Override
    public void setFlowTrace(FlowTrace trace) {
        this.trace = trace;
    }

    @Override
    public FlowTrace getFlowTrace() {
        return this.trace;
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * The root check runs before the duplicate check, so a second parentless execution fails with
     * the root error even when its id is new. Ids must be unique across the whole runtime.
     */
    void register(ExecutionImpl e) {
        checkAndSetRootExecution(e);
        if(this.executions.containsKey(e.getId())) {
            throw new IscBizException("Identifier (" + e.getId() + ") already exists!");
        }
        this.executions.put(e.getId(), e);
    }

    private void checkAndSetRootExecution(ExecutionImpl e) {
        if (e.getParent() == null) {
            if (rootExecution != null) {
                throw new IscBizException("Root execution already exists!");
            }
            this.rootExecution = e;
        }
    }

    /**
     * Removing an unknown id does nothing, and the rootExecution reference is not cleared.
     */
    void unregister(ExecutionImpl e) {
        this.executions.remove(e.getId());
    }

    public ExecutionImpl getExecution(String id) {
        return this.executions.get(id);
    }

    /**
     * Compares whole definitions with equals, whereas getExecutions compares only definition ids.
     */
    public List<Execution> findExecution(Node node) {
        List<Execution> list = new ArrayList<>();
        for (Execution e : this.executions.values()) {
            if (e.getDefine().equals(node)) {
                list.add(e);
            }
        }
        return list;
    }

    /**
     * Throws instead of returning null when the id is unknown or when its definition is not a
     * NodeImpl.
     */
    public ExecutionImpl getNodeExecution(String id) {
        ExecutionImpl e = this.executions.get(id);
        if (e == null) {
            throw new IscBizException("Execution {" + id + "} doesn't exist!");
        }
        Object def = e.getDefine();
        if (def instanceof NodeImpl) {
            return e;
        } else {
            throw new IscBizException("{" + e + "} isn't node instance!");
        }
    }

    public List<ExecutionImpl> getExecutions(String defId) {
        List<ExecutionImpl> list = new ArrayList<>();
        for (ExecutionImpl e : this.executions.values()) {
            if (e.getDefine().getId().equals(defId)) {
                list.add(e);
            }
        }
        return list;
    }

    public int getExecutionCount() {
        return this.executions.size();
    }

    public String getId() {
        return id;
    }

    public FlowImpl getFlow() {
        return flow;
    }

    public boolean isClosed() {
        return state == FlowRuntime.State.Closed;
    }

    public void setClosed() {
        state = FlowRuntime.State.Closed;
    }

    public boolean isStarted() {
        return state != FlowRuntime.State.Created;
    }

    public boolean isRunning() {
        return state == FlowRuntime.State.Running;
    }

    /**
     * Throws when the main queue is not empty, when the flow is running, or when it has left
     * Created at all. Otherwise it marks the flow Running, stores the inputs, queues the root and
     * hands control to the controller.
     */
    public void execute(Object... args) {
        checkInterrupted();
        checkRunning();
        prepare4execute(args);
        ControllerImpl.execute(this);
    }

    /**
     * Stores the inputs and queues the root without touching the state or starting the controller;
     * both are left to the caller.
     */
    public void prepare(Object[] args) {
        assignInput(args);
        this.push(rootExecution);
    }

    private void prepare4execute(Object[] args) {
        setStarted();
        assignInput(args);
        this.push(rootExecution);
    }

    private void checkRunning() {
        if (isRunning()) {
            throw new IscBizException(ResManager.loadKDString("流程当前正在执行中，禁止调用本方法。", "RuntimeImpl_2", "isc-iscb-util"));
        }
    }

    private void checkInterrupted() {
        if (isInterrupted()) {
            throw new IscBizException(ResManager.loadKDString("流程上次执行被中止，禁止调用本方法。", "RuntimeImpl_3", "isc-iscb-util"));
        }
    }

    /**
     * Any state other than Created counts as started, so a second execute call throws here.
     */
    private void setStarted() {
        if (isStarted()) {
            throw new IscBizException(ResManager.loadKDString("已启动。", "RuntimeImpl_4", "isc-iscb-util"));
        }
        this.state = FlowRuntime.State.Running;
    }

    /**
     * Returns false when already Running, which callers use to avoid starting a second
     * ControllerImpl.execute; otherwise it moves to Running and returns true.
     */
    boolean setRunning() {
        if (isRunning()) {
            return false;
        }
        state = FlowRuntime.State.Running;
        return true;
    }

    /**
     * An execution waiting before partial completion is signalled once, and the controller may run
     * at that point. The execution is then signalled again, and the controller starts only if the
     * state was not already Running.
     */
    public void signal(String executionId) {
        ExecutionImpl e = checkState(executionId);
        signalBeforePartiallyCompleted(e);
        e.signal();
        if (setRunning()) {
            ControllerImpl.execute(this);
        }
    }

    /**
     * Passes params to the node's callback, then handles the before-partially-completed signal.
     * The callback's answer is returned whether or not that signal ran.
     */
    public boolean prepare(String executionId, Object params) {
        ExecutionImpl e = checkState(executionId);
        boolean isContinue = this.handleInjection(e, params);
        signalBeforePartiallyCompleted(e);
        return isContinue;
    }

    /**
     * Signals the execution only when the callback accepted the params, and never starts the
     * controller itself.
     */
    public boolean inject(String executionId, Object params) {
        boolean isContinue;
        if ((isContinue = this.prepare(executionId, params))) {
            ExecutionImpl e = checkState(executionId);
            e.signal();
        }
        return isContinue;
    }

    private void signalBeforePartiallyCompleted(ExecutionImpl e) {
        if (e.isBeforePartiallyCompleted()) {
            e.signal();
            if (setRunning()) {
                ControllerImpl.execute(this);
            }
        }
    }

    /**
     * A closed flow or an unknown execution id throws; otherwise the execution is returned.
     */
    private ExecutionImpl checkState(String executionId) {
        if (isClosed()) {
            throw new IscBizException(ResManager.loadKDString("流程已关闭，禁止唤醒！", "RuntimeImpl_5", "isc-iscb-util"));
        }
        ExecutionImpl e = this.getExecution(executionId);
        if (e == null) {
            throw new IscBizException(String.format(ResManager.loadKDString("执行对象{%s}不存在！", "RuntimeImpl_11", "isc-iscb-util"), executionId));
        }
        return e;
    }


    /**
     * Definitions that are not NodeImpl, and nodes without a callback, accept by returning true.
     */
    private boolean handleInjection(ExecutionImpl e, Object params) {
        AbstractExecutable def = e.getDefine();
        if (def instanceof NodeImpl) {
            Callback callback = ((NodeImpl) def).getCallback();
            if (callback != null) {
                return callback.inject(e, params);
            }
        }
        return true;
    }

    /**
     * Marks the root execution terminated and, if not already running, runs the controller. A flow
     * the controller leaves Closed is relabelled Terminated; because isClosed and getOutput test
     * only Closed, such a runtime then reports not closed and returns no output.
     */
    public void terminate() {
        if (isClosed()) {
            throw new IscBizException(ResManager.loadKDString("流程已关闭，禁止终止！", "RuntimeImpl_8", "isc-iscb-util"));
        }
        rootExecution.terminate();
        if (setRunning()) {
            ControllerImpl.execute(this);
            if (this.isClosed()) {
                this.state = FlowRuntime.State.Terminated;
            }
        }
    }

    public boolean isTerminated() {
        return state == FlowRuntime.State.Terminated;
    }

    public boolean isSuspended() {
        return state == FlowRuntime.State.Suspended;
    }

    public boolean queueIsEmpty() {
        return this.executionQueue.isEmpty();
    }

    public FlowRuntime.State getState() {
        return this.state;
    }

    /**
     * Refuses a closed or already suspended flow, asks the root to suspend and runs the controller
     * only if the state was not already Running.
     */
    public void suspend() {
        if (isClosed()) {
            throw new IscBizException(ResManager.loadKDString("流程已关闭，禁止挂起！", "RuntimeImpl_9", "isc-iscb-util"));
        }
        if (isSuspended()) {
            throw new IscBizException(ResManager.loadKDString("流程已挂起！", "RuntimeImpl_10", "isc-iscb-util"));
        }
        rootExecution.suspend();
        if (setRunning()) {
            ControllerImpl.execute(this);
        }
    }

    /**
     * Uses the same guards and error messages as suspend, then marks the root execution
     * business-failed and runs the controller if the state was not already Running.
     */
    public void failed() {
        if (isClosed()) {
            throw new IscBizException(ResManager.loadKDString("流程已关闭，禁止挂起！", "RuntimeImpl_9", "isc-iscb-util"));
        }
        if (isSuspended()) {
            throw new IscBizException(ResManager.loadKDString("流程已挂起！", "RuntimeImpl_10", "isc-iscb-util"));
        }
        this.rootExecution.bizFailed();
        if (setRunning()) {
            ControllerImpl.execute(this);
        }
    }

    /**
     * A root at a pause is resumed directly; otherwise every execution in the tree is re-queued.
     * setRunning then decides whether the controller runs.
     */
    public void resume() {
        if (isClosed()) {
            throw new IscBizException(ResManager.loadKDString("流程已关闭，禁止唤醒！", "RuntimeImpl_5", "isc-iscb-util"));
        }
        if (rootExecution.current() instanceof Pause) {
            rootExecution.resume();
        } else {
            // push all executions, children before their parents
            pushAll(this, rootExecution);
        }

        if (setRunning()) {
            ControllerImpl.execute(this);
        }
    }

    /**
     * Post-order walk. Example: root R with child A, which has child B, pushes B, A, R. With LAST
     * mode the queue reads B, A, R; with FIRST each lands at the head, giving R, A, B. Executions
     * already queued are skipped by push.
     */
    private static void pushAll(RuntimeImpl runtime, ExecutionImpl e) {
        for (ExecutionImpl c : e.getChildren()) {
            pushAll(runtime, c);
        }
        runtime.push(e);
    }

    /**
     * Output exists only in the Closed state, with values read from the root data area in the
     * order of the flow's output variables.
     */
    public List<?> getOutput() {
        if (!isClosed()) {
            return null;
        }
        List<VariableImpl> variables = flow.getOutputVariables();
        List<Object> output = new ArrayList<>(variables.size());
        for (int i = 0; i < variables.size(); i++) {
            output.add(this.rootMemory.getAt(variables.get(i)));
        }
        return output;
    }

    @Override
    public int getCounter() {
        return counter;
    }

    /**
     * Each scope's break points are kept in a property named by the scope id plus _BREAK_POINTS,
     * holding indexes as strings. Example: scope id n1 and index 3 look for 3 in property
     * n1_BREAK_POINTS; with no such property the answer is false.
     */
    public boolean existsInterrupt(AbstractExecutable scope, int index) {
        Set<String> breakPoints = (HashSet<String>) getProperty(scope.getId()+"_" + BREAK_POINTS);
        if (breakPoints != null) {
            return breakPoints.contains(String.valueOf(index));
        }
        return false;
    }

    /**
     * Only the main queue counts, so pending low-priority executions do not block execute.
     */
    @Override
    public boolean isInterrupted() {
        return this.executionQueue.size() > 0;
    }

    void resetError() {
        this.errors.clear();
    }

    /**
     * LinkedList throws NoSuchElementException when there is no error to pop.
     */
    public void popError() {
        this.errors.removeFirst();
    }

    public void pushError(Throwable error) {
        if (error != null) {
            this.errors.addFirst(error);
        } else {
            throw new NullPointerException("error is null.");
        }
    }

    /**
     * Returns the most recently pushed error, or null when there is none.
     */
    public Throwable getError() {
        return this.errors.isEmpty() ? null : this.errors.getFirst();
    }

    @Override
    public EnactmentService getService() {
        // Builds a new service object on each call, wrapping this runtime.
        return new EnactmentServiceImpl(this);
    }

    /**
     * The four reserved names are always reported present; the root execution answers for all
     * other names.
     */
    @Override
    public boolean contains(String property) {
        if ("#EXECUTION".equals(property)) {
            return true;
        }
        if ("#DEFINE".equals(property)) {
            return true;
        }
        if ("#ID".equals(property)) {
            return true;
        }
        if ("$error".equals(property)) {
            return true;
        }
        return this.getRootExecution().contains(property);
    }

    @Override
    public Object get(String property) {
        if ("#EXECUTION".equals(property)) {
            // Needs lastExecution to be set, that is, some execution must already have been taken
            // from a queue or restored.
            return this.getLastExecution().getId();
        }
        if ("#DEFINE".equals(property)) {
            return this.getFlow();
        }
        if ("#ID".equals(property)) {
            return this.getId();
        }
        if ("$error".equals(property)) {
            return this.getError();
        }
        return this.getRootExecution().get(property);
    }

    @Override
    public boolean set(String var, Object value) {
        // Writes go straight to the root execution; the reserved names get no special handling
        // here.
        return this.getRootExecution().set(var, value);
    }

    public Object get(Variable var) {
        return this.getRootExecution().get(var);
    }

    @Override
    public void set(Variable var, Object value) {
        this.getRootExecution().set(var, value);
    }

    @Override
    public void setLoggerLevel(Logger.Level level) {
        if (level != null) {
            this.loggerLevel = level;
        } else {
            throw new NullPointerException("Level is null.");
        }
    }

    @Override
    public Logger.Level getLoggerLevel() {
        return this.loggerLevel;
    }

    @Override
    public void setStartup(String... startup) {
        // Both startup setters act on the root execution through StartSubNodes.
        StartSubNodes.setStartupChildren(rootExecution, startup);
    }

    public void setStartupX(String nodeId) {
        StartSubNodes.setStartupX(rootExecution, nodeId);
    }

    @Override
    public DataAreaImpl getRootMemory() {
        return rootMemory;
    }

}
