package kd.ai.gai.flow.flow.core.i.runtime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.Variable;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.c.common.Pause;
import kd.ai.gai.flow.flow.core.i.c.composite.CallSubFlow;
import kd.ai.gai.flow.flow.core.i.model.AbstractExecutable;
import kd.ai.gai.flow.flow.core.i.model.FlowImpl;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.VariableImpl;
import kd.ai.gai.flow.flow.core.plugin.Synchronizer;

/**
 * Runs the micro program of its define (a node or a variable) one command at a time. ip is the
 * index of the current command; -1 once the execution has ended. Executions form a tree: a block's
 * children and a sub flow's root are children of the node's execution; the successors made by a
 * transfer are siblings.
 */
public class ExecutionImpl extends PropertyContainerImpl implements Execution {

    private String id;
    private AbstractExecutable define;
    private RuntimeImpl runtime;
    private DataAreaImpl memory;
    private ExecutionImpl parent;
    private List<ExecutionImpl> children = new ArrayList<>(0);

    private int ip;
    private int recovery;

    private String priorId;
    private String priorNodeId;
    private String transitionId;

    public ExecutionImpl(ExecutionImpl parent, AbstractExecutable define, DataAreaImpl memory) {
        this.parent = parent;
        this.define = define;
        this.memory = memory;
        this.runtime = memory.getRuntime();
        this.id = newId(define, runtime);

        runtime.register(this);
        memory.add(this);
        if (parent != null) {
            parent.children.add(this);
        }
    }

    private ExecutionImpl() {
    }

    private static String newId(AbstractExecutable define, RuntimeImpl runtime) {
        if (define instanceof NodeImpl) {
            Synchronizer s = ((NodeImpl) define).getSynchronizer();
            if (s != null) {
                return s.newId((NodeImpl) define, runtime);
            }
        }
        return String.valueOf(runtime.nextId());
    }

    //==== json =================================================================

    void toJson(HashMap<String, Object> json) {
        json.put("id", id);
        if (define instanceof VariableImpl) {
            json.put("variable", String.valueOf(((VariableImpl) define).getAddress()));
        } else {
            json.put("node", define.getId());
        }
        json.put("parent", parent == null ? "" : parent.id);
        json.put("ip", String.valueOf(ip));
        json.put("recovery", String.valueOf(recovery));
        json.put("prior", priorId);
        json.put("prior-node", priorNodeId);
        json.put("transition", transitionId);
        saveProperties(json);
    }

    /**
     * Registers the restored execution with the runtime and its parent; the area adds it itself. A
     * sub flow called by the node is loaded again so that its area can be restored.
     */
    static ExecutionImpl fromJson(HashMap<String, FlowImpl> flows, Map<String, Object> json, RuntimeImpl runtime,
            DataAreaImpl area) {
        ExecutionImpl e = new ExecutionImpl();
        FlowImpl flow = area.getFlow();
        e.id = (String) json.get("id");
        String variable = (String) json.get("variable");
        e.define = variable != null ? flow.getVariable(Integer.parseInt(variable))
                : flow.getNode((String) json.get("node"));
        e.runtime = runtime;
        e.memory = area;
        e.ip = Integer.parseInt((String) json.get("ip"));
        e.recovery = Integer.parseInt((String) json.get("recovery"));
        e.priorId = (String) json.get("prior");
        e.priorNodeId = (String) json.get("prior-node");
        e.transitionId = (String) json.get("transition");
        e.restoreProperties(json);

        String parent = (String) json.get("parent");
        if (parent != null && parent.length() > 0) {
            e.parent = runtime.getExecution(parent);
            if (e.parent == null) {
                throw new IscBizException("Execution (" + parent + ") doesn't exist!");
            }
            e.parent.children.add(e);
        }
        runtime.register(e);

        Command app = e.define.findCommand(Command.APP_INVOCATION);
        if (app instanceof CallSubFlow && e.ip > e.define.seekCommand(Command.APP_INVOCATION)) {
            FlowImpl sub = (FlowImpl) ((CallSubFlow) app).getLoader().getFlow(e);
            flows.put(sub.getId(), sub);
        }
        return e;
    }

    //==== running ==============================================================

    /**
     * Runs the current command. NEXT goes on with the next command, another label jumps to the
     * first command at or after it, HALT keeps ip (the command may have moved it) and returns
     * false.
     */
    boolean execute() {
        int r = define.getCommand(ip).invoke(this);
        if (r == Command.HALT || ip < 0) {
            return false;
        }
        ip = r == Command.NEXT ? ip + 1 : define.seekCommand(r);
        return true;
    }

    @Override
    public int getIp() {
        return ip;
    }

    @Override
    public Command current() {
        return ip >= 0 && ip < define.getCommandCount() ? define.getCommand(ip) : null;
    }

    private int currentLabel() {
        Command c = current();
        return c == null ? Integer.MAX_VALUE : c.getLabel();
    }

    public void seek(int label) {
        ip = define.seekCommand(label);
    }

    /**
     * Moves past a pause and queues the execution. A suspended one stays suspended: its point of
     * recovery moves past the pauses there instead, so that resume goes on from there.
     */
    public void signal() {
        if (ip < 0) {
            return;
        }
        if (current() == Pause.CMD_AFTER_SUSPENDED) {
            while (define.getCommand(recovery) instanceof Pause) {
                recovery++;
            }
            return;
        }
        if (current() instanceof Pause) {
            ip++;
        }
        runtime.push(this);
    }

    /**
     * Leaves the runtime, its parent and its area, then queues the parent and the siblings waiting
     * at a merge, so that they look again.
     */
    public void end() {
        ip = -1;
        runtime.unregister(this);
        memory.remove(this);
        if (parent != null) {
            parent.children.remove(this);
            for (ExecutionImpl s : parent.children) {
                if (s.currentLabel() == Command.MERGE) {
                    runtime.push(s);
                }
            }
            if (parent.ip >= 0) {
                runtime.push(parent);
            }
        }
    }

    @Override
    public void stop() {
        end();
    }

    public void forceStop() {
        end();
    }

    @Override
    public void terminate() {
        if (ip < 0 || currentLabel() >= Command.LEAP_OVER) {
            return;
        }
        // a root at End has ended: it only closes again, and runs no second terminate section
        seek(currentLabel() == Command.END ? Command.END : Command.TERMINATE);
        runtime.push(this);
    }

    @Override
    public void suspend() {
        int label = currentLabel();
        if (ip < 0 || (label >= Command.ERROR_HANDLE && label <= Command.PAUSE_AFTER_SUSPENDED)) {
            return;
        }
        recovery = ip;
        seek(Command.SUSPEND);
        runtime.push(this);
    }

    @Override
    public void resume() {
        if (current() == Pause.CMD_AFTER_SUSPENDED) {
            ip++;
            runtime.push(this);
        }
    }

    /**
     * The failed command is where a later resume goes on; the error section comes first.
     */
    public void bizFailed() {
        if (ip < 0) {
            return;
        }
        recovery = ip;
        seek(Command.ERROR_HANDLE);
        runtime.push(this);
    }

    @Override
    public void appFailed(Throwable error) {
        runtime.pushError(error);
        bizFailed();
    }

    /**
     * Nothing to undo here: bizFailed has kept the failed command as the point of recovery.
     */
    @Override
    public void restoreAppError() {
    }

    public void restoreRecovery() {
        ip = recovery;
        runtime.push(this);
    }

    @Override
    public void ignoreBiz() {
        if (!isAppStarted()) {
            seek(Command.APP_CALLBACK);
        }
    }

    @Override
    public void completeBiz() {
        signal();
    }

    //==== state ================================================================

    @Override
    public boolean isClosed() {
        return ip < 0;
    }

    /**
     * Past the merge: arrivals can no longer join this execution.
     */
    @Override
    public boolean isStarted() {
        return currentLabel() > Command.MERGE;
    }

    @Override
    public boolean isAppStarted() {
        return currentLabel() > Command.APP_INVOCATION;
    }

    @Override
    public boolean isBeforePartiallyCompleted() {
        return current() == Pause.CMD_AFTER_APP_STARTED;
    }

    @Override
    public boolean isInterrupted() {
        return ip >= 0 && currentLabel() >= Command.ERROR_HANDLE;
    }

    @Override
    public boolean isHalted() {
        return current() instanceof Pause;
    }

    //==== structure ============================================================

    @Override
    public String getId() {
        return id;
    }

    @Override
    public AbstractExecutable getDefine() {
        return define;
    }

    @Override
    public RuntimeImpl getRuntime() {
        return runtime;
    }

    @Override
    public ExecutionImpl getParent() {
        return parent;
    }

    @Override
    public List<ExecutionImpl> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public int getChildrenCount() {
        return children.size();
    }

    @Override
    public DataAreaImpl getMemory() {
        return memory;
    }

    public void setPrior(String priorExecId, String priorNodeId, String transitionId) {
        this.priorId = priorExecId;
        this.priorNodeId = priorNodeId;
        this.transitionId = transitionId;
    }

    @Override
    public String getPriorId() {
        return priorId;
    }

    @Override
    public String getPriorNodeId() {
        return priorNodeId;
    }

    @Override
    public String getTransitionId() {
        return transitionId;
    }

    //==== variables ============================================================

    @Override
    public VariableImpl find(String exp) {
        return define.findVariable(exp);
    }

    @Override
    public Object get(Variable variable) {
        return memory.getAt(variable);
    }

    @Override
    public void set(Variable variable, Object value) {
        memory.setAt((VariableImpl) variable, value);
    }

    @Override
    public void reset(Variable variable) {
        memory.reset((VariableImpl) variable);
    }

    @Override
    public void reset(String varName) {
        reset(define.retrieveVariable(varName));
    }

    @Override
    public void clear(Variable variable) {
        memory.clear((VariableImpl) variable);
    }

    @Override
    public void clear(String varName) {
        clear(define.retrieveVariable(varName));
    }

    /**
     * A variable seen from the define, else a property of the execution (such as "{params}").
     */
    @Override
    public Object get(String varName) {
        VariableImpl v = find(varName);
        return v != null ? memory.getAt(v) : getProperty(varName);
    }

    @Override
    public boolean set(String varName, Object value) {
        VariableImpl v = find(varName);
        if (v == null) {
            return false;
        }
        memory.setAt(v, value);
        return true;
    }

    @Override
    public boolean contains(String varName) {
        return find(varName) != null || hasProperty(varName);
    }

    @Override
    public String toString() {
        return define.getId() + "#" + id;
    }
}
