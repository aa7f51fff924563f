package kd.ai.gai.flow.script;

import kd.ai.gai.flow.except.TaskCancelException;
import kd.ai.gai.flow.script.misc.Const;

/**
 * 协同取消。
 * 
 * 
 */
public interface CancelSignal {

    /**
     * 重载后，一般需要用 {@link Const#set(Object)} 注册对象。
     */
    Const<CancelSignal> REF = new Const<CancelSignal>(() -> {});

    /**
     * 检测是否需要取消。若任务已被取消，可抛出异常中止程序继续运行。
     * 
     * 该方法可由异步线程调用，但此时只应抛出异常不执行其他操作。
     */
    void check() throws TaskCancelException;
}
