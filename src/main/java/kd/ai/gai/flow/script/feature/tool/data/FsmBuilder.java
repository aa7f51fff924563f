/*
 * Script function "fsm" that builds a finite-state machine and returns it wrapped as a callable
 * function. A map argument of pattern to function gives an action machine whose matches call back
 * into script functions. Otherwise each argument's text becomes a pattern. Calling the wrapper
 * runs the machine on its first argument's text, passing the script context and an optional second
 * argument through to the actions.
 */
package kd.ai.gai.flow.script.feature.tool.data;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptContext;

import kd.ai.gai.flow.misc.Pair;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.data.fsm.Action;
import kd.ai.gai.flow.script.data.fsm.FSM;

public final class FsmBuilder implements NativeFunction {

	@Override
	public String name() {
		return "fsm";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		FSMWrapper wrapper = new FSMWrapper();
		// In the map case only args[0] is read; any further arguments are ignored.
		if (args[0] instanceof Map) {
			createFSM4Action(args, wrapper);
		} else {
			createFSM4Search(args, wrapper);
		}
		return wrapper;
	}

	private void createFSM4Search(Object[] args, FSMWrapper wrapper) {
		for (Object s : args)
			wrapper.fsm.add(s.toString());
	}

	@SuppressWarnings("unchecked")
	private void createFSM4Action(Object[] args, FSMWrapper wrapper) {
		HashMap<NativeFunction, Action> actions = new HashMap<>();
		for (Map.Entry<String, NativeFunction> entry : ((Map<String, NativeFunction>) args[0]).entrySet()) {
			String pattern = entry.getKey();
			NativeFunction fn = entry.getValue();
			Action action = getAction(actions, entry, fn);
			wrapper.fsm.add(pattern, action);
		}
	}

	private Action getAction(HashMap<NativeFunction, Action> actions, Map.Entry<String, NativeFunction> entry,
			NativeFunction fn) {
		// Keeps one ActionAdapter per distinct function, so patterns mapped to the same function
		// share one Action.
		Action action = actions.get(fn);
		if (action == null) {
			action = new ActionAdapter(entry.getValue());
			actions.put(fn, action);
		}
		return action;
	}

	private static final class ActionAdapter implements Action {
		private NativeFunction fn;

		ActionAdapter(NativeFunction fn) {
			this.fn = fn;
		}

		@Override
		public void doAction(String input, Object param, String pattern) {
			@SuppressWarnings("unchecked")
			Pair<ScriptContext, Object> pair = (Pair<ScriptContext, Object>) param;
			Object[] args = { input, pair.getB(), pattern };
			fn.call(pair.getA(), args);
		}
	}

	private static final class FSMWrapper implements NativeFunction {
		private FSM fsm = new FSM();

		@Override
		public String name() {
			return "fsm";
		}

		@Override
		public Object call(ScriptContext ctx, Object[] args) {
			String input = args[0].toString();
			// With a single argument, actions receive null as their extra argument.
			if (args.length == 1) {
				return fsm.exec(input, new Pair<ScriptContext, Object>(ctx, null));
			}
			return fsm.exec(input, new Pair<ScriptContext, Object>(ctx, args[1]));
		}
	}
}
