/*
 * Hook for attaching breakpoints to a debuggable resource; the default held in REF does nothing.
 */
package kd.ai.gai.flow.script;

import kd.ai.gai.flow.debugger.DebuggableResource;
import kd.ai.gai.flow.script.misc.Const;

public interface BreakpointManager {

    Const<BreakpointManager> REF = new Const<BreakpointManager>((rsrc) -> {});

    void attachBreakpoints(DebuggableResource rsrc);
}
