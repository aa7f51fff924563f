package kd.ai.gai.flow.misc.mem;

import kd.ai.gai.flow.script.misc.Const;

/**
 * Global memory control setting, read by new script contexts and flow runtimes. The default is
 * off, with a limit of 100 MB per script context; REF.set swaps in another one.
 */
public class MemoryControl {

    public static final Const<MemoryControl> REF = new Const<MemoryControl>(new MemoryControl());

    public boolean isEnabled() {
        return false;
    }

    /**
     * The most bytes the bindings of one script context may hold, as ObjectSizeCalculator counts.
     */
    public long getMaxContextSize() {
        return 100L * 1024 * 1024;
    }
}
