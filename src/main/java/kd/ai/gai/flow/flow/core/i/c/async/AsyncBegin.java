/*
 * Starts parallel async branches at an async-begin node. invoke creates one RuntimeImpl per
 * branch: a single one, or one per element of a split array. It then sets up the execution that
 * plays the async-end role and wraps every branch in an AsyncActor stored on that end execution.
 * Finally it hands the actors to the thread pool and returns HALT. From then on the main runtime
 * advances only through the end execution, which waits for the actors and gathers their outputs.
 */
package kd.ai.gai.flow.flow.core.i.c.async;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.ai.gai.flow.connector.server.TaskExecutor;
import kd.ai.gai.flow.data.SimpleQueue;
import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.flow.core.FlowTrace;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.model.AbstractExecutable;
import kd.ai.gai.flow.flow.core.i.model.FlowImpl;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.VariableImpl;
import kd.ai.gai.flow.flow.core.i.model.VariableMappingX;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;
import kd.ai.gai.flow.flow.core.i.runtime.RuntimeImpl;
import kd.ai.gai.flow.script.feature.tool.data.DeepClone;

public class AsyncBegin extends Command {

    private final TaskExecutor executor;                //线程池

    private final VariableMappingX arraySplitVar;

    private final VariableImpl[] inputVars;

    private final NodeImpl asyncEndNode;

    private final int maxThreads;

    public AsyncBegin(TaskExecutor executor, VariableMappingX arraySplitVar, VariableImpl[] inputVars, NodeImpl asyncEndNode, int maxThreads) {
        super(ASYNC_BEGIN);
        this.executor = executor;
        this.arraySplitVar = arraySplitVar;
        this.inputVars = inputVars;
        this.asyncEndNode = asyncEndNode;
        // At least 2, because submitAsyncActors starts maxThreads - 1 queue workers and needs one
        // or more of them.
        this.maxThreads = Math.max(2, maxThreads);
    }

    @Override
    public int invoke(ExecutionImpl asyncBegin) {

        //==== 创建所有的异步线程 ----------------------------------------------

        // 这里一定是0个或者多个，维度单一
        List<RuntimeImpl> threads = this.createAsyncThreads(asyncBegin);

        //==== 创建异步分支结束节点 -------------------------------------------

        ExecutionImpl asyncEnd = this.createAsyncEnd(asyncBegin);

        //==== 准备执行 -------------------------------------------------------

        List<AsyncActor> actors = this.prepareAsyncActors(threads, asyncBegin, asyncEnd);

        //==== 提交到线程池 ----------------------------------------------------

        this.submitAsyncActors(actors);

        return HALT; // asyncBegin将不再执行：mainThread不继续后续流程，而是由asyncEnd负责继续推进流程
    }

    // 提交到线程池，超过上限时由队列控制并发数
    private void submitAsyncActors(List<AsyncActor> actors) {
        // With fewer actors than maxThreads, each actor gets its own pool task. Otherwise
        // maxThreads - 1 workers share a queue; for example, maxThreads 4 with 10 actors starts 3
        // workers. The remaining slot is the main runtime, whose AsyncEnd itself runs any actor
        // still READY. With no actors, nothing is submitted.
        if (this.maxThreads > actors.size()) { // 没有超过上限
            for (AsyncActor actor : actors) {
                this.executor.execute(actor);
            }
        } else { // 超过上限，使用队列控制
            SimpleQueue<AsyncActor> queue = new SimpleQueue<>(actors);
            for (int i = 1; i < this.maxThreads; i++) {
                this.executor.execute(new AsyncActorThread(queue));
            }
        }
    }

    // 每个asyncThread对应一个asyncActor
    private List<AsyncActor> prepareAsyncActors(List<RuntimeImpl> threads, ExecutionImpl asyncBegin, ExecutionImpl asyncEnd) {
        List<AsyncActor> actors = new ArrayList<>(threads.size());
        for (RuntimeImpl thread : threads) {
            asyncBegin.getMemory().registerAsyncThread(thread);
            actors.add(new AsyncActor(thread));
        }
        // AsyncEnd.invoke reads this list back through AsyncUtil.getActors on the same execution.
        AsyncUtil.setActors(asyncEnd, actors);
        return actors;
    }

    private ExecutionImpl createAsyncEnd(ExecutionImpl asyncBegin) {

        // When the branch has a single node, the begin execution itself becomes the end. It is
        // moved to the ASYNC_END label and requeued at low priority, so the main runtime later
        // runs AsyncEnd on it.
        if (this.asyncEndNode == asyncBegin.getDefine()) {  //同一个节点，即异步分支只有一个节点
            asyncBegin.seek(ASYNC_END);
            asyncBegin.getRuntime().pushLowPriority(asyncBegin);
            return asyncBegin; // 注意：这里是异步节点
        }

        //==== 创建输出点 ------------------------------------------------------

        ExecutionImpl asyncEnd = new ExecutionImpl(asyncBegin.getParent(), this.asyncEndNode, asyncBegin.getMemory());
        // The end execution shares the begin's parent and memory and records the begin as its
        // predecessor.
        asyncEnd.setPrior(asyncBegin.getId(), asyncBegin.getDefine().getId(), null);

        asyncBegin.stop();
        //异步开始节点将不再执行：mainThread不继续后续流程，而是由asyncEnd负责继续推进流程
        asyncBegin.getRuntime().pushLowPriority(asyncEnd);

        return asyncEnd;

    }

    private List<RuntimeImpl> createAsyncThreads(ExecutionImpl asyncBegin) {
        if (this.arraySplitVar == null) {  //启动一个
            RuntimeImpl thread = this.createAsyncThread(asyncBegin, 1);
            return D.asList(thread);
        } else {  //一对多关系，多个实例
            //==== for each ---------------------------------------------------------
            VariableImpl arrayVariable = this.arraySplitVar.getArrayVariable();
            // The split variable must hold a Collection; null yields no branches. Otherwise each
            // element gets one branch, with seq counting from 1 in iteration order.
            Collection<Object> values = (Collection<Object>) asyncBegin.get(arrayVariable);
            if (values == null) {
                return Collections.emptyList();
            }
            VariableImpl elementVariable = this.arraySplitVar.getElementVariable();
            List<RuntimeImpl> threads = new ArrayList<>(values.size());
            int seq = 0;
            for (Object value : values) {
                seq++;
                RuntimeImpl thread = this.createAsyncThread(asyncBegin, seq);
                thread.set(elementVariable, value);
                threads.add(thread);
            }
            return threads;
        }
    }

    private RuntimeImpl createAsyncThread(ExecutionImpl asyncBegin, int seq) {

        //==== 准备必须字段 ----------------------------------------------------

        AbstractExecutable asyncBeginNode = asyncBegin.getDefine();
        // The branch runtime id is the sequence number and the node id; for example, branch 2 of
        // node n5 gets "2/n5".
        String id = seq + "/" + asyncBeginNode.getId();
        FlowImpl flow = asyncBeginNode.getFlow();

        //==== 创建异步线程 ----------------------------------------------------

        RuntimeImpl thread = new RuntimeImpl(flow, id);
        // The branch runtime uses the same flow as the main runtime; AsyncUtil.setAsync attaches
        // the end node to it.
        AsyncUtil.setAsync(thread, this.asyncEndNode);
        thread.setStartupX(asyncBeginNode.getId());

        //==== 创建跟踪环境（自建flow trace实例方便隔离） ------------------------

        FlowTrace flowTrace = asyncBegin.getRuntime().getFlowTrace();
        // Each branch traces into its own clone of the main runtime's FlowTrace.
        thread.setFlowTrace(flowTrace.clone());

        //==== 初始化变量 ------------------------------------------------------

        for (VariableImpl var : this.inputVars) {
            Object value = asyncBegin.get(var);
            // Every input variable is handed to the branch through DeepClone.clone, not as the
            // main runtime's reference.
            Object cloned = DeepClone.clone(value);
            thread.set(var, cloned);
        }

        return thread;

    }

}
