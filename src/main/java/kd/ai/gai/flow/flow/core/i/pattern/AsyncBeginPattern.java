/*
 * Turns a node into the start of an asynchronous branch and wires up the matching end node. apply
 * first rejects a node that has an async-begin ancestor. It then finds the single reachable
 * ASYNC_END node and checks that begin and end enclose a closed region. After that it inserts an
 * AsyncBegin command, using resolved input variables and an optional array split, on the begin
 * node. Finally it inserts an AsyncEnd command and thread-control commands on the end node.
 */
package kd.ai.gai.flow.flow.core.i.pattern;

import java.util.HashSet;
import java.util.Set;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.connector.server.TaskExecutor;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.flow.core.VariableMapping;
import kd.ai.gai.flow.flow.core.i.c.async.AsyncBegin;
import kd.ai.gai.flow.flow.core.i.c.async.AsyncEnd;
import kd.ai.gai.flow.flow.core.i.c.async.AsyncUtil;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.Pattern;
import kd.ai.gai.flow.flow.core.i.model.TransitionImpl;
import kd.ai.gai.flow.flow.core.i.model.VariableImpl;
import kd.ai.gai.flow.flow.core.i.model.VariableMappingX;

public class AsyncBeginPattern extends Pattern {

	private final TaskExecutor executor;
	private final String[] inputVars;
	private final String[] outputVars;

	private final VariableMapping arraySplitVar;
	private final VariableMapping[] arrayOutputVars;

	private final int maxThreads;

	/**
	 * This form passes plain variable lists, uses no array split and runs with one thread.
	 */
	public AsyncBeginPattern(TaskExecutor executor, String[] inputVars, String[] outputVars) {
		
		super(700, "ASYNC_BEGIN", "ASYNC_BEGIN", "CALL_CHILDREN");

		this.executor = executor;
		this.inputVars = inputVars;
		this.outputVars = outputVars;

		this.arrayOutputVars = null;
		this.arraySplitVar = null;
		this.maxThreads = 1;
	}

	/**
	 * This form splits one array across threads, up to maxThreads, and collects array outputs;
	 * outputVars stays null, so it resolves to an empty array.
	 */
	public AsyncBeginPattern(TaskExecutor executor, VariableMapping arraySplitVar, String[] otherInputVars,
			VariableMapping[] arrayOutputVars, int maxThreads) {
		
		super(700, "ASYNC_BEGIN", "ASYNC_BEGIN", "CALL_CHILDREN");

		this.executor = executor;
		this.arrayOutputVars = arrayOutputVars;
		this.arraySplitVar = arraySplitVar;
		this.inputVars = otherInputVars;
		this.maxThreads = maxThreads;

		this.outputVars = null;
	}

	@Override
	public void apply(NodeImpl node) {

		NodeImpl asyncBeginNode = node;
		validateAsyncBeginNode(asyncBeginNode);
		
		NodeImpl asyncEndNode = findEnd(asyncBeginNode);

		asyncBeginNode.insert(AsyncUtil.JUMP_AFTER_ASYNC_BEGIN_ON_ASYNC);

		VariableImpl[] inputVars = prepareVariables(asyncBeginNode, this.inputVars);

		VariableMappingX arraySplitVar = prepareArrayVariableMapping(asyncBeginNode, this.arraySplitVar);

		asyncBeginNode.insert(new AsyncBegin(executor, arraySplitVar, inputVars, asyncEndNode, maxThreads));

		// Output variables are resolved from the begin node's scope, even though they are used by
		// the end node's command.
		VariableImpl[] outputVars = prepareVariables(asyncBeginNode, this.outputVars);
		
		// When one node is both begin and end, the jump to the end is skipped.
		if (asyncEndNode != asyncBeginNode) {
			asyncEndNode.insert(AsyncUtil.JUMP_TO_ASYNC_END_ON_MAIN);
		}
		
		VariableMappingX[] arrayOutputVars = prepareArrayVariableMapping(asyncBeginNode, this.arrayOutputVars);

		asyncEndNode.insert(new AsyncEnd(outputVars, arrayOutputVars));

		asyncEndNode.insert(AsyncUtil.DISABLE_ERROR_TRANSFER_ON_ASYNC);

		asyncEndNode.insert(AsyncUtil.TERMINATE_ASYNC_THREAD);
		asyncEndNode.insert(AsyncUtil.RESUME_ASYNC_THREAD);
		asyncEndNode.insert(AsyncUtil.SUSPEND_ASYNC_THREAD);		
	}

	private static VariableMappingX[] prepareArrayVariableMapping(NodeImpl node, VariableMapping[] arrayVarMappings) {

		if (arrayVarMappings == null) {
			return null;
		}

		VariableMappingX[] mappings = new VariableMappingX[arrayVarMappings.length];
		for (int i = 0, j = arrayVarMappings.length; i < j; i++) {
			mappings[i] = prepareArrayVariableMapping(node, arrayVarMappings[i]);
		}

		return mappings;
	}

	private static VariableMappingX prepareArrayVariableMapping(NodeImpl node, VariableMapping arrayVarMapping) {

		if (arrayVarMapping == null) {
			return null;
		}

		VariableImpl arrayVar = node.retrieveVariable(arrayVarMapping.getArrayVariable());
		VariableImpl elementVar = node.retrieveVariable(arrayVarMapping.getElementVariable());

		return new VariableMappingX(arrayVar, elementVar);
	}

	private static VariableImpl[] prepareVariables(NodeImpl node, String[] vars) {

		// A null or empty name list gives an empty array rather than null, while the mapping
		// helpers below keep null as null.
		if (vars == null || vars.length == 0) {
			return new VariableImpl[0];
		}

		VariableImpl[] variables = new VariableImpl[vars.length];
		for (int i = 0, j = vars.length; i < j; i++) {
			variables[i] = node.retrieveVariable(vars[i]);
		}

		return variables;
	}

	private void validateAsyncBeginNode(NodeImpl node) {

		NodeImpl parent = node;
		// Any ancestor, at any depth, that has ASYNC_BEGIN makes this node invalid, so async
		// branches cannot be nested.
		while ((parent = parent.getParent()) != null) {

			if (parent.getPattern("ASYNC_BEGIN") != null) {
				String message = String.format(
						ResManager.loadKDString("节点“%1$s”与其上级节点“%2$s”都启用了异步分支特性。", "AsyncBeginPattern_0",
								"isc-iscb-platform-core"),
						node, parent);
				throw new IscBizException(message);
			}
		}
	}

	private NodeImpl findEnd(NodeImpl asyncBeginNode) {
		
		if (asyncBeginNode.getPattern("ASYNC_END") != null) {
			// A node marked with both patterns is its own end, and the reachability checks are
			// skipped.
			return asyncBeginNode; // single end
		}

		Set<NodeImpl> visitedNext = new HashSet<>();
		NodeImpl asyncEndNode = findEnd(asyncBeginNode, visitedNext, null);

		if (asyncEndNode == null) {
			String message = String.format(
					ResManager.loadKDString("没有定义异步分支终点，或从异步分支起点“%s”无法到达标记的异步分支终点。", "AsyncBeginPattern_1",
							"isc-iscb-platform-core"),
					asyncBeginNode);
			throw new IscBizException(message);
		}

		Set<NodeImpl> visitedPrior = new HashSet<>();

		findPrior(asyncEndNode, visitedPrior, asyncBeginNode);

		// visitedNext holds the nodes reached forward from the begin node, stopping at the end
		// node. visitedPrior holds the nodes reached backward from the end node, stopping at a
		// begin node.
		checkAsyncClosure(asyncBeginNode, visitedNext, asyncEndNode, visitedPrior);

		return asyncEndNode;
	}

	private void checkAsyncClosure(NodeImpl asyncBeginNode, Set<NodeImpl> visitedNext, NodeImpl asyncEndNode,
			Set<NodeImpl> visitedPrior) {

		visitedPrior.add(asyncBeginNode);
		visitedNext.add(asyncEndNode);

		// The two sets must match. For example, begin→A→end and begin→B→end give {begin, A, B,
		// end} both ways, but an extra A→C, where C never reaches the end, adds C only going
		// forward and fails.
		if (!visitedPrior.equals(visitedNext)) {
			String message = String.format(
					ResManager.loadKDString("从异步分支起点“%1$s”到终点“%2$s”的路径不是封闭的。", "AsyncBeginPattern_2",
							"isc-iscb-platform-core"),
					asyncBeginNode, asyncEndNode);
			throw new IscBizException(message);
		}
		
		Set<NodeImpl> visited = visitedNext;
		
		// No node inside the region may link back into the begin node.
		for (TransitionImpl t : asyncBeginNode.getInComing()) {
			NodeImpl from = t.getSource();
			if (visited.contains(from)) {
				String message = String.format(
						ResManager.loadKDString("异步分支节点“%1$s”不允许转移到“%2$s”。", "AsyncBeginPattern_3",
								"isc-iscb-platform-core"),
						from, asyncBeginNode);
				throw new IscBizException(message);
			}
		}
		
		// The end node may not link back into any node of the region.
		for (TransitionImpl t : asyncEndNode.getOutGoing()) {
			NodeImpl to = t.getTarget();
			if (visited.contains(to)) {
				String message = String.format(
						ResManager.loadKDString("异步分支终点“%1$s”不允许转移到“%2$s”。", "AsyncBeginPattern_4",
								"isc-iscb-platform-core"),
						asyncEndNode, to);
				throw new IscBizException(message);
			}
		}
	}

	private NodeImpl findPrior(NodeImpl node, Set<NodeImpl> visited, NodeImpl asyncBeginNode) {

		// The node is added before its pattern is checked, so the begin node itself lands in the
		// visited set. A node that was already visited returns the begin node found so far.
		if (!visited.add(node)) {
			return asyncBeginNode;
		}

		if (node.getPattern("ASYNC_BEGIN") != null) {

			// The search starts with the known begin node, so finding any other ASYNC_BEGIN node
			// on the way back is an error.
			if (asyncBeginNode != null && asyncBeginNode != node) {
				String message = String.format(
						ResManager.loadKDString("找到多个异步分支开始节点“%1$s”与“%2$s”。", "AsyncBeginPattern_5",
								"isc-iscb-platform-core"),
						asyncBeginNode, node);
				throw new IscBizException(message);
			}

			return node;
		}

		for (TransitionImpl t : node.getInComing()) {
			node = t.getSource();
			asyncBeginNode = findPrior(node, visited, asyncBeginNode);
		}

		return asyncBeginNode;
	}

	private NodeImpl findEnd(NodeImpl node, Set<NodeImpl> visited, NodeImpl asyncEndNode) {

		// As in findPrior, the end node is recorded as visited, and the first end found is passed
		// through later branches. A second, different end node throws.
		if (!visited.add(node)) {
			return asyncEndNode;
		}

		if (node.getPattern("ASYNC_END") != null) {

			if (asyncEndNode != null && asyncEndNode != node) {
				String message = String.format(
						ResManager.loadKDString("找到多个异步分支结束节点“%1$s”与“%2$s”。", "AsyncBeginPattern_6",
								"isc-iscb-platform-core"),
						asyncEndNode, node);
				throw new IscBizException(message);
			}

			return node;
		}

		for (TransitionImpl t : node.getOutGoing()) {
			node = t.getTarget();
			asyncEndNode = findEnd(node, visited, asyncEndNode);
		}

		return asyncEndNode;
	}
}
