package kd.ai.gai.flow.script.feature.control.advanced;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.script.ScriptContext;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.err.CommonError;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Evaluator;

/**
 * Runs the body holding the process-wide lock named by the lock's value; waits for it at most the
 * timeout (ms). A thread holds one such lock at a time (Synchronized.held_lock): the same lock again
 * just runs the body, another one is refused, so scripts cannot deadlock each other.
 */
final class SynchronizedEvaluator extends DebuggableContainer implements Evaluator {

    private static final ConcurrentMap<String, ReentrantLock> LOCKS = new ConcurrentHashMap<String, ReentrantLock>();

    private final Object lock, timeout;

    SynchronizedEvaluator(Object lock, Object timeout, Object body, int line) {
        super(body, line);
        this.lock = lock;
        this.timeout = timeout;
    }

    @Override
    public Object eval(ScriptContext ctx) {
        String name = D.s(Util.eval(ctx, lock));
        String held = Synchronized.held_lock.get();
        if (held != null) {
            if (held.equals(name)) {
                return Util.eval(ctx, getBody(ctx));
            }
            throw new IscBizException(String.format(ResManager.loadKDString("已持有同步锁（%1$s），不能再获取同步锁（%2$s）。",
                    "SynchronizedEvaluator_0", "isc-iscb-util"), held, name));
        }
        int ms = D.i(Util.eval(ctx, timeout));
        ReentrantLock l = LOCKS.computeIfAbsent(name, k -> new ReentrantLock());
        try {
            if (!l.tryLock(ms, TimeUnit.MILLISECONDS)) {
                throw new IscBizException(String.format(ResManager.loadKDString("获取同步锁（%1$s）超时，等待了%2$s毫秒。",
                        "SynchronizedEvaluator_1", "isc-iscb-util"), name, ms));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw CommonError.SCRIPT_RUNTIME_ERROR.wrap(e);
        }
        Synchronized.held_lock.set(name);
        try {
            return Util.eval(ctx, getBody(ctx));
        } finally {
            Synchronized.held_lock.remove();
            l.unlock();
        }
    }

    @Override
    public String toString() {
        return "synchronized(" + lock + ", " + timeout + ")";
    }
}
