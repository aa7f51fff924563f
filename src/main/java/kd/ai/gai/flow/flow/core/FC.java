/*
 * Holds one FlowBuilderFactoryImpl, created when the class loads, and returns that same instance
 * to every caller.
 */
package kd.ai.gai.flow.flow.core;

import kd.ai.gai.flow.flow.core.i.builder.FlowBuilderFactoryImpl;

/**
 * 
 * 流程构建器工厂，由于它是一个外部调用类，因此可视为本系统的入口类，所以，命令为：FC。
 *
 */
public final class FC {

	private static final FlowBuilderFactory fac = new FlowBuilderFactoryImpl();

	public static FlowBuilderFactory getFactory() {
		return fac;
	}
}
