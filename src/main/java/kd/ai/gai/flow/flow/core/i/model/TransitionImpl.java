/*
 * Models a directed link between two nodes of the same flow and the data copied when that link is
 * taken. The constructor resolves the node ids right away and registers the link on both nodes, so
 * both nodes must already be in the flow. compile() checks the endpoints, compiles the condition
 * against the source node, and turns named assignments into paired variable arrays. transferData
 * then uses those arrays at runtime.
 */
package kd.ai.gai.flow.flow.core.i.model;

import java.util.HashMap;
import java.util.Map;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.i.c.trans.BoomerangTarget;
import kd.ai.gai.flow.flow.core.i.c.trans.DynamicChoice;
import kd.ai.gai.flow.flow.core.i.c.trans.LazyChoice;
import kd.ai.gai.flow.flow.core.i.pattern.XorMerge;
import kd.ai.gai.flow.flow.core.i.runtime.DataAreaImpl;
import kd.ai.gai.flow.flow.core.plugin.Condition;

public class TransitionImpl extends AbstractElement implements Transition {

	private Type type;

	private String sourceId;
	private String targetId;

	private NodeImpl source;
	private NodeImpl target;

	private Map<String, String> assigns;

	private VariableImpl[] from;
	private VariableImpl[] to;

	private Condition condition;

	private boolean backward;
	
	private boolean rejected;
	private boolean agreed;
	
	private boolean boomerang = false;

	public TransitionImpl(FlowImpl flow, String id, String title,
			Type type,
			String source, String target) {
		super(flow, id, title);

		this.type = type;
		this.sourceId = source;
		this.targetId = target;

		// Binding happens inside the constructor, so a missing node or a bad pair throws before
		// the link is added to either node's lists.
		bind();
	}

	private void bind() {

		this.source = getFlow().getNode(sourceId);
		this.target = getFlow().getNode(targetId);

		checkNodes();

		this.source.addOutGoing(this);
		this.target.addInComing(this);
	}

	private void checkNodes() {

		// The label uses the title, or the id when the title is null, and only appears in the
		// error messages below.
		String link = ResManager.loadKDString("连接", "TransitionImpl_0", "isc-iscb-util");
		if (getTitle() != null) {
			link += "（" + getTitle() + "）";
		} else {
			link += "（" + getId() + "）";
		}

		if (source == null) {
			throw new IllegalArgumentException(String.format(ResManager.loadKDString("%1$s的起始节点（%2$s）在流程中不存在！",
					"TransitionImpl_7", "isc-iscb-util"), link, sourceId));
		}
		if (target == null) {
			throw new IllegalArgumentException(String.format(ResManager.loadKDString("%1$s连接的目标节点（%2$s）在流程中不存在！",
					"TransitionImpl_8", "isc-iscb-util"), link, targetId));
		}

		if (source.isCompensation()) {
			throw new RuntimeException(String.format(ResManager.loadKDString(
					"“%1$s(%2$s)”是补偿节点，不能作为转移连线的起点！", "TransitionImpl_9", "isc-iscb-util"), source.getTitle(),
					source.getId()));
		}
		// Parents are compared by reference, so two nodes that both have a null parent count as
		// the same block.
		if (source.getParent() != target.getParent()) {
			throw new RuntimeException(String.format(ResManager.loadKDString(
					"“%1$s(%2$s)”与%3$s(%4$s)不属于同一个节点块。", "TransitionImpl_10", "isc-iscb-util"),
					source.getTitle(), source.getId(), target.getTitle(), target.getId()));
		}
	}

	@Override
	public Type getType() {

		return type;
	}

	@Override
	public NodeImpl getSource() {

		return source;
	}

	@Override
	public NodeImpl getTarget() {

		return target;
	}

	@Override
	public boolean isBackward() {

		return backward;
	}

	/**
	 * The link is marked rejected unless setAgreed was called first; a later setAgreed does not
	 * clear an existing rejection.
	 */
	public void setBackward() {
		
		this.backward = true;
		
		if (!agreed) {
			setRejected();
		}
	}
	
	@Override
	public boolean isRejected() {
		
		return rejected;
	}
	
	public void setRejected() {
		
		this.rejected = true;
	}
	
	public void setAgreed() {
		
		this.agreed = true;
	}

	@Override
	public Condition getCondition() {

		return condition;
	}

	public void setCondition(Condition condition) {

		// A condition can be set only once; a second call throws even when it passes the same
		// object.
		if (this.condition == null) {
			this.condition = condition;
		} else {
			throw new IscBizException("Condition has set on '" + getId() + "'!");
		}
	}

	/**
	 * A later assignment to the same target variable replaces the earlier source name.
	 */
	public void assign(String toVar, String fromVar) {

		if (assigns == null) {
			assigns = new HashMap<>(8);
		}
		assigns.put(toVar, fromVar);
	}

	@Override
	void compile() {

		checkCompensation();
		checkParent();
		// Conditions are compiled against the source node, so their variables are looked up from
		// that side.
		compileCondition();

		compileAssigns();
	}

	private void checkCompensation() {

		if (source.isCompensation()) {
			throw new IscBizException("Source node is for compensation!");
		}
	}

	private void checkParent() {

		if (source.getParent() != target.getParent()) {
			throw new IscBizException("Source and target don't exist in the same parent node!");
		}
	}

	private void compileCondition() {

		if (condition != null) {
			condition.compile(source);
		}
	}

	private void compileAssigns() {

		if (assigns == null || assigns.size() == 0) {
			return;
		}

		// from[i] and to[i] form one pair, with target names resolved on the target node and
		// source names on the source node. Their order follows HashMap iteration, not the order of
		// assign() calls.
		int i = 0;
		from = new VariableImpl[assigns.size()];
		to = new VariableImpl[assigns.size()];

		for (Map.Entry<String, String> assign : assigns.entrySet()) {
			
			String toVar = assign.getKey();
			String fromVar = assign.getValue();
			
			VariableImpl to = target.retrieveVariable(toVar);
			VariableImpl from = source.retrieveVariable(fromVar);

			this.from[i] = from;
			this.to[i] = to;

			i++;
		}
		
		// After compiling, only the resolved arrays remain as the record of the assignments.
		assigns = null;
	}

	public void transferData(DataAreaImpl mem) {

		// When there are no assignments, from stays null and nothing is copied.
		if (from == null)
			return;
		
		for (int i = 0; i < from.length; i++) {

			// Pairs are copied one at a time in index order, each reading from the same data area
			// it writes to.
			mem.setAt(to[i], mem.getAt(from[i]));
		}
	}
	
	public void setBoomerang() {
		// The target becomes an XOR merge that receives a DynamicChoice, and the source receives
		// BoomerangTarget and then LazyChoice, in that order.
		this.boomerang = true;
		target.addPattern(XorMerge.PATTERN);
		
		target.insert(DynamicChoice.INS);
		
		source.insert(BoomerangTarget.INS);
		source.insert(LazyChoice.CMD);
	}

	@Override
	public boolean isBoomerang() {
		return boomerang;
	}
}
