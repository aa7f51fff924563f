/*
 * Builder for a group: like the other scopes it can declare variables, and it adds members to the
 * GroupImpl by id.
 */
package kd.ai.gai.flow.flow.core.i.builder;

import kd.ai.gai.flow.flow.core.GroupBuilder;
import kd.ai.gai.flow.flow.core.i.model.GroupImpl;

public class GroupBuilderImpl extends ScopeBuilder implements GroupBuilder {

    private final GroupImpl group;

    GroupBuilderImpl(FlowBuilderImpl flowBuilder, GroupImpl group) {
        super(flowBuilder, group);
        this.group = group;
    }

    @Override
    public void addMember(String id) {
        group.addMember(id);
    }
}
