/*
 * Defines the base of every executable step in the flow engine: a command carries a fixed integer
 * label and an invoke method that runs against one ExecutionImpl and returns a control code. The
 * label constants form a numeric ladder of stages spaced INTERVAL apart. Related steps sit one or
 * a few units above or below a stage multiple, so they stay next to that stage without reaching
 * the neighbouring one. Subclasses pass one of these labels to the constructor and it never
 * changes afterwards; AsyncBegin, for instance, seeks an execution straight to ASYNC_END.
 */
package kd.ai.gai.flow.flow.core.i.c;

import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

public abstract class Command {

    /**
     * Return codes of invoke: NEXT lets the execution continue and HALT stops it at this command.
     * InvokeApplication, InvokeListener, AsyncBegin and AsyncEnd return only these two.
     */
    public final static int NEXT = 1;

    public final static int HALT = 0;

    public final static int JUMP_AFTER_ASYNC_BEGIN_ON_ASYNC = 99;

    public final static int JUMP_TO_ASYNC_END_ON_MAIN = 99;

    public final static int VAR_CANCEL_CHILDREN = 100;

    /**
     * Gap between main stage labels; at 1000000 per stage, offsets such as +1, +99 or -100 never
     * reach the next stage.
     */
    private final static int INTERVAL = 1000000;

    /**
     * A quarter of INTERVAL, which is 250000.
     */
    public final static int OFFSET = INTERVAL / 4;

    public final static int DISPATCH2NOT_CLOSED = 1 * INTERVAL;      //转一圈，等待某些状态OK（比如等待子任务都进入closed状态）

    public final static int BEGIN = 2 * INTERVAL;                    //开始节点接收初始化变量

    public final static int CHECK_COMPENSATION_BEFORE_BEGIN = BEGIN + 1;    //补偿逻辑 -- 检测是否是补偿调用的开始节点

    public final static int MERGE = 3 * INTERVAL;                    //合并节点

    /**
     * Computes to 3999999, numerically one below READY at 4000000.
     */
    public final static int ASYNC_BEGIN = 4 * INTERVAL - 1;          //异步开始节点，"SPLIT"拆分变量 -- 多线程并行分支

    public final static int READY = 4 * INTERVAL;                    //接口调用准备阶段

    public final static int APP_INVOCATION = 5 * INTERVAL;           //接口调用节点 -- 开始接口调用

    public final static int REGISTER_COMPENSATION_AFTER_APP = 5 * INTERVAL + 1; //补偿逻辑 -- 注册补偿

    public final static int STARTED = 6 * INTERVAL;                 //接口调用节点 -- 接口调用已经开始，等待回调

    public final static int PAUSE_AFTER_APP_STARTED = 7 * INTERVAL;          //接口先启动，待回调

    public final static int APP_CALLBACK = 8 * INTERVAL;             //接口调用节点 -- 接收回调

    public final static int CANCEL_SIBLING = APP_CALLBACK + 1;

    public final static int SUB_FLOW_IS_PARTIALLY_DONE = APP_CALLBACK + 2;

    public final static int PAUSE_AFTER_PARTIALLY_DONE = APP_CALLBACK + 3;

    public final static int START_SUB_NODES = 10 * INTERVAL;         //子流程节点 -- 启动子节点

    public final static int START_EXA_NODES = START_SUB_NODES + 1;   //例外流程

    public final static int WAIT_FOR_CHILDREN_AFTER_STARTED = 15 * INTERVAL;     //流程已被处理，等待子任务完成，然后将流程转交给下一个节点处理

    public final static int CANCEL_SIBLING_BEFORE_TRANSFERRING = WAIT_FOR_CHILDREN_AFTER_STARTED + 1;

    public final static int COMPLETE = 19 * INTERVAL;

    /**
     * Computes to 19999001, between COMPLETE (19000000) and BEFORE_TRANSFERRED_NEXT (19999900);
     * AsyncBegin seeks here when the async branch is a single node.
     */
    public final static int ASYNC_END = 19 * INTERVAL + INTERVAL - 999;

    public final static int BEFORE_TRANSFERRED_NEXT = 19 * INTERVAL + INTERVAL - 100;     //异步分支 -- asyncThread在执行下一步之前，回到main

    public final static int WAITING_FOR_NOT_STARTED = 19 * INTERVAL + INTERVAL - 99;     //异步分支 -- 循环等，等到非{STARTED}状态

    public final static int DYNAMIC_CHOICE = 19 * INTERVAL + INTERVAL - 1;

    public final static int TRANSFERRED_NEXT = 20 * INTERVAL;        //转交给下一个节点 -- 把线程控制权（rt.currentExe）转交给下一个节点

    public final static int BOOMERANG_TARGET = 20 * INTERVAL + 1;

    public final static int WAIT_FOR_CHILDREN_AFTER_TRANSFERRED = 21 * INTERVAL;

    /**
     * Computes to 24999900, so SIGNAL_SIBLING (+1) and SUB_FLOW_IS_DONE (+99) stay below END at
     * 25000000.
     */
    public final static int DISPOSING = 25 * INTERVAL - 100;         //流程被处置，关联线程不再执行，即执行不到当前步骤

    public final static int SIGNAL_SIBLING = DISPOSING + 1;

    public final static int SUB_FLOW_IS_DONE = DISPOSING + 99;       //子任务完成指令

    public final static int END = 25 * INTERVAL;

    public final static int ERROR_HANDLE = 26 * INTERVAL;

    public final static int RETRY_ON_FAILED = ERROR_HANDLE + 1;

    public final static int DISABLE_ERROR_TRANSFER_ON_ASYNC = ERROR_HANDLE + 50;       //禁用错误线转，即当前asyncThread的错误流程无有效错误线转并不会传递回mainThread

    public final static int ERROR_TRANSFER = ERROR_HANDLE + 100;       //错误转交

    public final static int THROW_ERROR = 27 * INTERVAL;

    public final static int FAIL = THROW_ERROR + 1;

    public final static int SUSPEND = THROW_ERROR + 2;

    public final static int SUSPEND_ASYNC_THREAD = THROW_ERROR + 3;

    public final static int SUSPEND_CHILDREN = 29 * INTERVAL;        //挂起子任务

    public final static int PAUSE_AFTER_SUSPENDED = 30 * INTERVAL;

    public final static int RESUME_CHILDREN = 31 * INTERVAL;

    public final static int RESUME = 32 * INTERVAL;

    public final static int RESUME_ASYNC_THREAD = RESUME + 1;

    public final static int RESTORE_RECOVERY = 33 * INTERVAL;

    public final static int LEAP_OVER = 34 * INTERVAL;

    public final static int TERMINATE = LEAP_OVER + 1;

    public final static int TERMINATE_ASYNC_THREAD = LEAP_OVER + 2;

    /**
     * Computes to 34999999, one below START_UP_COMPENSATION_ON_TERMINATED.
     */
    public final static int TERMINATE_CHILDREN = 35 * INTERVAL - 1;

    public final static int START_UP_COMPENSATION_ON_TERMINATED = 35 * INTERVAL;    //终止时启动补偿

    public final static int WAITING_FOR_CHILDREN_BEFORE_TERMINATED = 35 * INTERVAL + 1;    //终止前等待子任务

    public final static int GOTO_DISPOSING = 35 * INTERVAL + 2;


    //==== definition ===========================================================

    private int label;

    /**
     * The label is set once; getLabel is final, so subclasses cannot report a different one.
     */
    protected Command(int label) {
        this.label = label;
    }

    //==== label ================================================================

    public final int getLabel() {
        return this.label;
    }

    //==== invoke ===============================================================

    public abstract int invoke(ExecutionImpl e);

    //==== toString =============================================================

    @Override
    public String toString() {
        // The default display name is the simple class name; commands that wrap a plugin override
        // this to show the plugin instead.
        return this.getClass().getSimpleName();
    }

}
