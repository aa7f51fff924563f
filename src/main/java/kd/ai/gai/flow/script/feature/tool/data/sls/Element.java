/*
 * A candidate: an id, its features indexed by group, and a weight that ShortListSelector assigns
 * in prepare and that stays 0 until then.
 */
package kd.ai.gai.flow.script.feature.tool.data.sls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Element
{
	private Object id;
	private Map<Object, Set<Feature>> features;
	private double weight;

	public Element(Object id, Feature... features)
	{
		this.id = id;
		this.features = new HashMap<>();
		// Feature does not override equals, so the same Feature instance passed twice is stored
		// once, while separate instances stay separate.
		for (Feature f : features)
		{
			Object group = f.getGroup();
			Set<Feature> set = this.features.get(group);
			if (set == null)
			{
				set = new HashSet<>();
				this.features.put(group, set);
			}
			set.add(f);
		}
	}

	public Object getId()
	{
		return id;
	}

	/**
	 * 重要值是和Feature相视的。
	 */
	public double getWeight()
	{
		return weight;
	}

	void setWeight(double weight)
	{
		this.weight = weight;
	}

	/**
	 * 按赛选类别取
	 * 
	 * @param group
	 */
	public Feature[] getFeatures(Object group)
	{
		Set<Feature> set = features.get(group);
		// An unknown group yields an empty array rather than null.
		if (set == null)
			return new Feature[0];
		return set.toArray(new Feature[set.size()]);
	}

	/**
	 * 取所有赛选特征。
	 */
	public ArrayList<Feature> getFeatures()
	{
		// Each call builds a new list; a feature sits in only one group set, so none appears
		// twice.
		ArrayList<Feature> list = new ArrayList<>();
		for (Set<Feature> set : features.values())
			list.addAll(set);
		return list;
	}

	@Override
	public String toString()
	{
		return id + " : " + features;
	}
}
