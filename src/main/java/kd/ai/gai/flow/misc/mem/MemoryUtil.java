/*
 * Measures a script context's bindings and fails when they exceed the global limit.
 */
package kd.ai.gai.flow.misc.mem;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.except.OutOfMemoryException;
import kd.ai.gai.flow.script.LifeScriptContext;

public final class MemoryUtil {

    private MemoryUtil() {
    }

    /**
     * With memory control on for the context, throws OutOfMemoryException when its bindings hold
     * more than MemoryControl allows.
     */
    public static void checkContextMemorySize(LifeScriptContext ctx) {
        // The measuring below walks every object the bindings reach, so it is skipped entirely
        // when control is off.
        if (!ctx.isMemoryControlEnabled()) {
            return;
        }
        // Read on each call, so a MemoryControl swapped in through REF applies from the next
        // check.
        long max = MemoryControl.REF.get().getMaxContextSize();
        ObjectSizeCalculator calc = new ObjectSizeCalculator();
        // A fresh calculator each time, because its visited set would skip objects counted by an
        // earlier check.
        calc.visit(ctx.getUnmodifiableBindings(), 0);
        if (calc.getSize() > max) {
            throw new OutOfMemoryException(String.format(ResManager.loadKDString("脚本上下文占用的内存（%1$s字节）超过了上限（%2$s字节）。",
                    "MemoryUtil_1", "isc-iscb-util"), calc.getSize(), max));
        }
    }
}
