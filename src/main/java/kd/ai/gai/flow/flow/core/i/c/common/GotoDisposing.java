/*
 * Sends flow to disposing without condition, returning DISPOSING with its label GOTO_DISPOSING,
 * and it neither reads nor changes the execution.
 */
package kd.ai.gai.flow.flow.core.i.c.common;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

public class GotoDisposing extends Command {

    /**
     * There is one shared instance, and the protected constructor still lets subclasses be made.
     */
    public static final Command CMD = new GotoDisposing();

    protected GotoDisposing() {
        super(GOTO_DISPOSING);
    }

    /**
     * Always returns DISPOSING, whatever state the execution is in.
     */
    @Override
    public int invoke(ExecutionImpl execution) {
        return DISPOSING;
    }
}
