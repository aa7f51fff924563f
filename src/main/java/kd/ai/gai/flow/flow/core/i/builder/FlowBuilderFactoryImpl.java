/*
 * Creates a FlowBuilderImpl over a new FlowImpl on each call. The shorter overloads fill in
 * version 0 and a null crc, the two-argument one also builds a non-sub flow, and all of them end
 * in the five-argument form.
 */
package kd.ai.gai.flow.flow.core.i.builder;

import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowBuilderFactory;
import kd.ai.gai.flow.flow.core.i.model.FlowImpl;

public class FlowBuilderFactoryImpl implements FlowBuilderFactory {

    @Override
    public FlowBuilder newInstance(String systemName, String title) {
        return newInstance(systemName, title, 0, null, false);
    }

    @Override
    public FlowBuilder newInstance(String systemName, String title, boolean sub) {
        return newInstance(systemName, title, 0, null, sub);
    }

    @Override
    public FlowBuilder newInstance(String systemName, String title, int version, String crc, boolean sub) {
        return new FlowBuilderImpl(new FlowImpl(systemName, title, version, crc, sub));
    }
}
