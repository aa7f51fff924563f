/*
 * Picks a short list of candidates whose feature counts come closest to target shares. The
 * constructor indexes the features, prepare sets and normalises candidate weights, and choose then
 * repeats a weighted random draw, scoring each draw by the Diff penalties of the feature counts
 * against count times proportion and keeping the lowest score. prepare must run before choose or
 * the candidate getters, and choose overwrites expected, best, best_counter and min_diff, which
 * outputDifferences reads afterwards.
 */
package kd.ai.gai.flow.script.feature.tool.data.sls;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.ai.gai.dataentity.resource.ResManager;

/**
 * 按特征比例从候选中随机挑选短名单。
 */
public final class ShortListSelector
{
	/**
	 * 特征。
	 */
	private Map<Object, Map<Feature, Integer>> features;
	/**
	 * 所有特征。
	 */
	private Map<Feature, Integer> allFeatures;
	/**
	 * 候选组。
	 */
	private Element[] candidates;
	/**
	 * 权重空间。
	 */
	private double weightSpace;
	/**
	 * 输出差异信息。
	 */
	private boolean debug = false;
	/**
	 * 最佳分组。
	 */
	private transient boolean[] best = null;
	/**
	 * 最佳分组计数器。
	 */
	private transient int[] best_counter = null;
	/**
	 * 最少差异。
	 */
	private transient double min_diff;
	/**
	 * 期望值。
	 */
	private transient double[] expected;
	
	/**
	 * Source of the random points used for each weighted pick.
	 */
	private SecureRandom rand = new SecureRandom();

	/**
	 * 
	 * @param features 待赛选特征。
	 */
	public ShortListSelector(Feature... features)
	{
		// With features A and C in group g1 and B in g2, allFeatures maps A, B, C to 0, 1, 2 and
		// the g1 map gives A 0 and C 1; counter and expected use the global index.
		this.features = new LinkedHashMap<>(features.length);
		this.allFeatures = new LinkedHashMap<>(features.length);
		for (Feature f : features)
		{
			Object group = f.getGroup();
			Map<Feature, Integer> map = this.features.get(group);
			if (map == null)
			{
				map = new HashMap<>();
				this.features.put(group, map);
			}
			// 在所有特征中的位置。
			this.allFeatures.put(f, this.allFeatures.size());
			// 在组中的位置。
			map.put(f, map.size());// 此时size并没有自增。
		}
	}

	/**
	 * 整理。计算每个候选人的权重。
	 * 
	 * @param candidates 候选人名单。
	 */
	public void prepare(Element... candidates)
	{
		// Weights start at 1 before Util.calcWeights adjusts them group by group.
		for (Element e : candidates)
			e.setWeight(1);
		for (Map.Entry<Object, Map<Feature, Integer>> entry : features.entrySet())
		{
			Object group = entry.getKey();
			Map<Feature, Integer> features = entry.getValue();
			Util.calcWeights(group, features, candidates);
		}
		// 整理权重空间。
		double min = Double.MAX_VALUE;
		int n = candidates.length;
		for (int j = 0; j < n; j++)
		{
			double weight = candidates[j].getWeight();
			if (weight < min)
				min = weight;
		}
		weightSpace = 0;
		for (int j = 0; j < n; j++)
		{
			// Dividing by the smallest weight makes it 1: weights 2, 4, 6 become 1, 2, 3 and
			// weightSpace is 6.
			double weight = candidates[j].getWeight() / min;
			candidates[j].setWeight(weight);
			weightSpace += weight;
		}
		this.candidates = candidates;
	}

	/**
	 * 总数。
	 */
	public int getCandidateCount()
	{
		return candidates.length;
	}

	public Element getCandidate(int i)
	{
		return candidates[i];
	}

	/**
	 * 设置是否输出最佳选取的人员特征差异信息。
	 * 
	 * @param debug
	 */
	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	public boolean isDebug()
	{
		return debug;
	}

	/**
	 * @param count         挑选出的人数。
	 * 
	 * @param maxRetries    最大尝试次数。
	 * 
	 * @param fixed         必须含有的元素。null表示无所谓。
	 * 
	 * @return 最具代表性的候选人。
	 */
	public Element[] choose(int count, int maxRetries, Element fixed)
	{
		// A null fixed gives a set holding only null, which no candidate matches, so nothing is
		// forced.
		Set<Element> set = Collections.singleton(fixed);
		return choose(count, maxRetries, set);
	}

	/**
	 * @param count      挑选出的人数。
	 * 
	 * @param maxRetries 最大尝试次数。
	 * 
	 * @return 最具代表性的候选人。
	 */
	public Element[] choose(int count, int maxRetries)
	{
		Set<Element> fixed = Collections.emptySet();
		return choose(count, maxRetries, fixed);
	}

	/**
	 * @param count         挑选出的人数。
	 * 
	 * @param maxRetries    最大尝试次数。
	 * 
	 * @param fixed         必须含有的元素。空集合表示无所谓。
	 * 
	 * @return 最具代表性的候选人。
	 */
	public Element[] choose(int count, int maxRetries, Set<Element> fixed)
	{
		if (count <= 0)
			throw new IllegalArgumentException();

		// Taking all candidates skips the search and leaves the debug fields from any earlier run.
		if (count >= candidates.length)
			return candidates.clone();

		// 生成期望值。
		expected = new double[allFeatures.size()];
		for (Map.Entry<Feature, Integer> item : allFeatures.entrySet())
			expected[item.getValue()] = count * item.getKey().getProportion();

		min_diff = Double.MAX_VALUE;
		// The test comes before the decrement, so maxRetries 64 runs 65 rounds.
		while (maxRetries >= 0)
		{
			maxRetries--;
			double space = weightSpace;

			// 当前分组选择结果。
			int[] counter = new int[allFeatures.size()];
			// 当前候选选中情况。
			boolean[] selected = new boolean[candidates.length];
			// 尚需随机选择的人数。
			int remains = count;
			for (int i = 0; i < selected.length; i++)// 首先设置必须选择的候选。
			{
				Element e = candidates[i];
				if (fixed.contains(e))
				{
					remains--;
					space = setSelected(counter, selected, e, i, space);
				}
			}
			for (int i = 0; i < remains; i++)// 然后剩余的随机选择。
			{
				// Roulette pick over unselected weights: with weights 1, 2, 3 and a point of 2.5,
				// running totals 1 then 3 select the second candidate.
				double hitted = rand.nextDouble() * space;
				double total = 0;
				for (int j = 0; j < candidates.length; j++)
				{
					if (!selected[j])
					{
						Element e = candidates[j];
						total += e.getWeight();
						if (total >= hitted)
						{
							space = setSelected(counter, selected, e, j, space);
							break;
						}
					}
				}
			}
			// 计算差异
			double diff = 0;
			// 对预期成员的缺额/超额进行统计。
			for (Map.Entry<Feature, Integer> item : allFeatures.entrySet())
			{
				Feature f = item.getKey();
				Integer index = item.getValue();
				// Each feature adds its Diff penalty times its weight; counts from fixed
				// candidates are included.
				diff += f.getDiff().calc(counter[index], expected[index]) * f.getWeight();
			}
			// 比较是否更优。
			if (diff < min_diff)
			{
				min_diff = diff;
				best = selected;
				best_counter = counter;
				if (diff == 0)// 找到完全差额匹配
					break;
			}
		}

		ArrayList<Element> result = new ArrayList<>(count);
		// Chosen elements are returned in candidate order, not in the order they were drawn.
		for (int i = 0; i < best.length; i++)
		{
			if (best[i])
				result.add(candidates[i]);
		}
		return result.toArray(new Element[result.size()]);
	}

	/**
	 * Returns the reduced space because doubles are passed by value; counter gets one increment
	 * per feature of the element at its global index.
	 */
	private double setSelected(int[] counter, boolean[] selected, Element e, int i, double space)
	{
		selected[i] = true;
		// 减去这个人的权重
		space -= e.getWeight();
		// 统计这个人具有的特征。
		for (Feature f : e.getFeatures())
			counter[allFeatures.get(f)]++;
		return space;
	}

	/**
	 * Reads expected and best_counter from the last choose that ran a search round, and is empty
	 * before any did. Expected is rounded to one decimal, so 2.35 shows as 2.4.
	 */
	public String outputDifferences()
	{
		StringBuilder s = new StringBuilder();
		if (best_counter == null)
			return s.toString();
		// Entries follow the allFeatures order, whose indexes address expected and best_counter.
		for (Map.Entry<Feature, Integer> item : allFeatures.entrySet())
		{
			Feature feature = item.getKey();
			Integer index = item.getValue();
			s.append(feature.getGroup()).append('.').append(feature.getId()).append('\t')
					.append(feature.getProportion())
					.append(ResManager.loadKDString("；\t要求：", "ShortListSelector_0", "isc-iscb-util"))
					.append((double) Math.round(expected[index] * 10) / 10)
					.append(ResManager.loadKDString("；　　实际：", "ShortListSelector_1", "isc-iscb-util"))
					.append(best_counter[index]);
		}
		return s.toString();
	}
}
