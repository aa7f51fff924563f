/*
 * Joins async branches at the async-end node, and the same command runs in two roles. Inside a
 * branch runtime, it clears every variable except the outputs and stops that branch. On the main
 * runtime, it polls the actors stored by AsyncBegin, sleeping 10 ms and requeuing until all are
 * DONE, then copies branch outputs back. A single branch copies outputVars one to one, while split
 * branches gather each element variable into a list per arrayOutputVars entry. Branch errors mark
 * the step failed and return HALT.
 */
package kd.ai.gai.flow.flow.core.i.c.async;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.flow.core.AsyncThreadsFailedException;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.model.FlowImpl;
import kd.ai.gai.flow.flow.core.i.model.VariableImpl;
import kd.ai.gai.flow.flow.core.i.model.VariableMappingX;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;
import kd.ai.gai.flow.flow.core.i.runtime.RuntimeImpl;

public class AsyncEnd extends Command {

    private VariableImpl[] outputVars;

    private VariableMappingX[] arrayOutputVars;

    /**
     * Variables a branch must keep for the main runtime to read: outputVars plus the element
     * variable of each array mapping; null arrays contribute nothing.
     */
    private Set<VariableImpl> usefulVars;

    public AsyncEnd(VariableImpl[] outputVars, VariableMappingX[] arrayOutputVars) {
        super(ASYNC_END);
        this.outputVars = outputVars;
        this.arrayOutputVars = arrayOutputVars;
        this.usefulVars = this.collectUsefulVars(outputVars, arrayOutputVars);
    }

    private Set<VariableImpl> collectUsefulVars(VariableImpl[] outputVars, VariableMappingX[] arrayOutputVars) {
        int length = getLength(outputVars) + getLength(arrayOutputVars);
        Set<VariableImpl> usefulVars = new HashSet<>(length);
        if (outputVars != null) {
            for (VariableImpl v : outputVars) {
                usefulVars.add(v);
            }
        }
        if (arrayOutputVars != null) {
            for (VariableMappingX v : arrayOutputVars) {
                usefulVars.add(v.getElementVariable());
            }
        }
        return usefulVars;
    }

    private static int getLength(Object[] array) {
        return array == null ? 0 : array.length;
    }

    @Override
    public int invoke(ExecutionImpl e) {
        if (AsyncUtil.isAsync(e)) { //当前执行环境已经进入异步线程，则不进行后面处理，直接退出
            // Nulls every other flow variable in the branch memory, so only outputs remain.
            this.cleanUselessVariables(e);
            e.forceStop();
            return HALT;
        }
        List<AsyncActor> actors = AsyncUtil.getActors(e);
        if (this.actorsIsDone(e, actors) == false) {
            D.sleep(10L);
            e.getRuntime().pushLowPriority(e);
            return HALT;
        }
        if (this.arrayOutputVars != null) {
            return this.outputMultiAsyncThreads(e, actors);
        } else {
            return this.outputSingleAsyncThread(e, actors);
        }
    }

    private void cleanUselessVariables(ExecutionImpl e) {
        FlowImpl flow = e.getRuntime().getFlow();
        int j = flow.variableCount();
        for (int i = 0; i < j; i++) {
            VariableImpl v = flow.getVariable(i);
            if (this.usefulVars.contains(v)) {
                continue;
            }
            e.getMemory().setAt(v, null);
        }
    }

    private boolean actorsIsDone(ExecutionImpl e, List<AsyncActor> actors) {
        for (AsyncActor actor : actors) {
            // Running every actor here lets the main runtime execute branches still READY, such as
            // queued ones; actors already RUNNING or DONE return at once.
            actor.run();
        }
        for (AsyncActor actor : actors) {
            if (actor.isDone() == false) {
                return false;
            }
        }
        return true;
    }

    private int outputMultiAsyncThreads(ExecutionImpl e, List<AsyncActor> actors) {
        List<Throwable> errors = new ArrayList<>(actors.size());
        List<Object>[] values = this.prepareValuesArray(actors);
        this.collectOutputs(actors, errors, values);
        return this.handleOutputs(e, errors, values);
    }

    private int handleOutputs(ExecutionImpl e, List<Throwable> errors, List<Object>[] values) {
        // Outputs are assigned before errors are checked, so the array variables are set even when
        // some branches failed.
        for (int i = 0; i < values.length; i++) {
            VariableImpl var = this.arrayOutputVars[i].getArrayVariable();
            e.set(var, values[i]);
        }
        if (errors.isEmpty()) {
            return NEXT;
        }
        e.bizFailed();
        e.getRuntime().pushError(this.wrap(errors));
        return HALT;
    }

    private List<Object>[] prepareValuesArray(List<AsyncActor> actors) {
        List<Object>[] values = new List[this.arrayOutputVars.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = new ArrayList<Object>(actors.size());
        }
        return values;
    }

    private void collectOutputs(List<AsyncActor> actors, List<Throwable> errors, List<Object>[] values) {

        // Actor order follows the split order, so list index i holds branch i+1's value. A failed
        // branch still contributes whatever its element variable holds; for example, 3 branches
        // with branch 2 failing give 3-entry lists and one error.
        for (AsyncActor actor : actors) {

            Throwable error = actor.getError();
            if (error != null) {
                errors.add(error);
            }
            RuntimeImpl thread = actor.getThread();
            for (int i = 0; i < values.length; i++) {
                VariableImpl var = this.arrayOutputVars[i].getElementVariable();
                Object value = thread.get(var);
                values[i].add(value);
            }

        }

    }

    /**
     * All branch errors are attached as suppressed exceptions of one AsyncThreadsFailedException.
     */
    private AsyncThreadsFailedException wrap(List<Throwable> errors) {
        AsyncThreadsFailedException error = new AsyncThreadsFailedException();
        for (Throwable t : errors) {
            error.addSuppressed(t);
        }
        return error;
    }

    private int outputSingleAsyncThread(ExecutionImpl e, List<AsyncActor> actors) {
        // Single-branch mode reads only the first actor; on error, nothing is copied back.
        AsyncActor actor = actors.get(0);
        Throwable error = actor.getError();
        if (error != null) {
            e.bizFailed();
            e.getRuntime().pushError(error);
            return HALT;
        }
        RuntimeImpl thread = actor.getThread();
        for (VariableImpl var : this.outputVars) {
            Object value = thread.get(var);
            e.set(var, value);
        }
        return NEXT;
    }

}
