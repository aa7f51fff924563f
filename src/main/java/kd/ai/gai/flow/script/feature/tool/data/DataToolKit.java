/*
 * Tool kit that registers the data-structure script functions and constructors. These cover sets,
 * lists, pairs, tuples, structs, state machines, routing, mappings, stacks, queues, heaps,
 * switches, short-list and diff helpers, Bloom filters and deep clone. It also adds the put and
 * take operators to the engine.
 */
package kd.ai.gai.flow.script.feature.tool.data;

import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.core.AbstractToolKit;
import kd.ai.gai.flow.script.feature.tool.data.sls.ChooseShortList;
import kd.ai.gai.flow.script.feature.tool.data.sls.Diff;

public class DataToolKit extends AbstractToolKit {
	public DataToolKit() {
		register(new SetBuilder());
		register(new ListBuilder());

		register(new PairBuilder());
		register(new TupleBuilder());
		register(new StructBuilder());

		register(new FsmBuilder());
		register(new RoutingBuilder());
		register(new MappingBuilder());

		register(new StackBuilder());
		register(new QueueBuilder());
		register(new HeapBuilder());

		register(new SwitchBuilder());

		register(new ChooseShortList());
		register(Diff.DUAL);
		register(Diff.IGNORE);
		register(Diff.LACK);
		register(Diff.OVERFLOW);

		register(new BloomBuilder());
		register(new DeepClone());
	}

	@Override
	public void registerOtherElements(LifeScriptEngine engine) {
		// Base registration runs first; the put and take operators then go directly onto the
		// engine instead of through register.
		super.registerOtherElements(engine);

		engine.register(new Putter());
		engine.register(new Taker());
	}

	@Override
	public boolean isFor(Object object) {
		// Claims no object.
		return false;
	}
}
