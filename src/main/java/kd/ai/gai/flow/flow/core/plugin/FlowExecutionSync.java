package kd.ai.gai.flow.flow.core.plugin;

/**
 * 流程执行同步器
 */
public interface FlowExecutionSync extends Synchronizer {
}
