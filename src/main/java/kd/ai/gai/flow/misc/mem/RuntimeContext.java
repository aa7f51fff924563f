package kd.ai.gai.flow.misc.mem;

/**
 * A runtime whose memory may be checked.
 */
public interface RuntimeContext {

    boolean isMemoryControlEnabled();
}
