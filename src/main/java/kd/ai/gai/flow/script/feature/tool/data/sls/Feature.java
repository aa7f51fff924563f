/*
 * One criterion for the short list: its id, the group it belongs to, how much its mismatch counts,
 * the share of picks expected to have it, and the penalty rule for a mismatch. Instances are
 * compared by identity in the maps and sets that key on them.
 */
package kd.ai.gai.flow.script.feature.tool.data.sls;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.except.IscBizException;

/**
 * 赛选特征。
 */
public final class Feature
{
	private Object id;
	private Object group;
	/**
	 * 重要程度。如果忽略，缺省计1。
	 */
	private double weight;
	/**
	 * 比重。总数的10%，传入时写0.1。
	 */
	private double proportion;
	private Diff diff;

	/**
	 * 构建
	 * 
	 * @param id         特征编号
	 * @param group      归属组
	 * @param weight     权重
	 * @param proportion 预期比例
	 * @param diff       缺额差额模式
	 */
	public Feature(Object id, Object group, double weight, double proportion, Diff diff)
	{
		// Both ends are excluded: 0.1 is accepted, while 0 and 1 are rejected; weight is not
		// checked.
		if (proportion <= 0 || proportion >= 1)
			throw new IscBizException(ResManager.loadKDString("比重必须介于0与1之间。", "Feature_0", "isc-iscb-util"));

		this.id = id;
		this.group = group;
		this.weight = weight;
		this.proportion = proportion;
		this.diff = diff;
	}

	public Object getId()
	{
		return id;
	}

	public Object getGroup()
	{
		return group;
	}

	public double getWeight()
	{
		return weight;
	}

	public double getProportion()
	{
		return proportion;
	}

	public Diff getDiff()
	{
		return diff;
	}

}
