package kd.ai.gai.flow.misc.mem;

/**
 * Marks objects that ObjectSizeCalculator neither counts nor walks into (engines, flow models).
 */
public interface ObjectSizeIgnored {
}
