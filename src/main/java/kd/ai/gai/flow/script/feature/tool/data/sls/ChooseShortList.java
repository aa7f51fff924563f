/*
 * Script function that picks a representative subset of candidate ids. The first argument maps
 * each group to its features, and each feature to a parameter map with ratio, optional weight and
 * diff, and the candidates that have it; the second is the number to pick. An optional third and
 * fourth argument, in either order, give the maximum tries as a Number and the ids that must be
 * chosen as a Collection. These are turned into Feature and Element objects for a
 * ShortListSelector, and the chosen elements come back as a list of their ids.
 */
package kd.ai.gai.flow.script.feature.tool.data.sls;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.core.Style;
import kd.ai.gai.flow.script.misc.log.LoggerFactory;

public class ChooseShortList implements NativeFunction
{

	@Override
	public String name()
	{
		return "choose_short_list";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args)
	{
		ShortListSelector selector = generateSelector(args);
		int count = ((Number) args[1]).intValue();
		int maxTries = getMaxTries(args);
		// getFixed looks up ids among the candidates of the selector built above and may switch on
		// debug, which outputLog checks after choose.
		Set<Element> fixed = getFixed(args, selector);

		Element[] selected = selector.choose(count, maxTries, fixed);
		outputLog(selector);

		return assembleResult(selected);
	}

	private void outputLog(ShortListSelector selector)
	{
		if (selector.isDebug())
		{
			LoggerFactory.REF.get().getLogger(ChooseShortList.class).debug(selector.outputDifferences());
		}
	}

	private Object assembleResult(Element[] selected)
	{
		ArrayList<Object> list = new ArrayList<>();
		for (Element e : selected)
			list.add(e.getId());
		return list;
	}

	private Set<Element> getFixed(Object[] args, ShortListSelector selector)
	{
		// Only the first Collection among the third and fourth arguments is used; a Number in the
		// other slot is left for getMaxTries.
		Object thirdArg = args.length < 3 ? null : args[2];
		Object fourthArg = args.length < 4 ? null : args[3];

		Collection<?> fixed = null;
		if (thirdArg instanceof Collection)
			fixed = (Collection<?>) thirdArg;
		else if (fourthArg instanceof Collection)
			fixed = (Collection<?>) fourthArg;

		Set<Element> required;
		if (fixed != null)
		{
			required = new HashSet<>(fixed.size());
			HashMap<Object, Element> mapping = new HashMap<>(64);
			int j = selector.getCandidateCount();
			for (int i = 0; i < j; i++)
			{
				Element e = selector.getCandidate(i);
				mapping.put(e.getId(), e);
			}
			for (Object id : fixed)
			{
				required.add(mapping.get(id));
				// Style.DEBUG is matched by identity; listing it among the fixed ids turns on the
				// difference log.
				if (id == Style.DEBUG)
					selector.setDebug(true);
			}
		} else
		{
			required = Collections.emptySet();
		}
		return required;
	}

	private int getMaxTries(Object[] args)
	{
		Object thirdArg = args.length < 3 ? null : args[2];
		Object fourthArg = args.length < 4 ? null : args[3];

		int maxTries;
		// When both optional arguments are numbers the third wins; with no number, 64 tries are
		// used.
		if (thirdArg instanceof Number)
			maxTries = ((Number) thirdArg).intValue();
		else if (fourthArg instanceof Number)
			maxTries = ((Number) fourthArg).intValue();
		else
			maxTries = 64;
		return maxTries;
	}

	private ShortListSelector generateSelector(Object[] args)
	{
		Map<?, ?> groups = (Map<?, ?>) args[0];
		Map<Object, List<Feature>> candidates = new HashMap<>();
		List<Feature> all_features = new ArrayList<>(groups.size() * 4);
		preHandle(groups, candidates, all_features);
		// Element order follows the HashMap iteration of candidates, which fixes the candidate
		// order inside the selector.
		Element[] elements = prepareCandidates(candidates);
		Feature[] features = all_features.toArray(new Feature[all_features.size()]);
		ShortListSelector selector = new ShortListSelector(features);
		selector.prepare(elements);
		return selector;
	}

	private Element[] prepareCandidates(Map<Object, List<Feature>> candidates)
	{
		Element[] elements = new Element[candidates.size()];
		int i = 0;
		for (Map.Entry<Object, List<Feature>> e : candidates.entrySet())
		{
			List<Feature> list = e.getValue();
			Feature[] features = list.toArray(new Feature[list.size()]);
			elements[i] = new Element(e.getKey(), features);
			i++;
		}
		return elements;
	}

	private void preHandle(Map<?, ?> groups, Map<Object, List<Feature>> candidates, List<Feature> all_features)
	{
		for (Map.Entry<?, ?> g : groups.entrySet())
		{
			Object group = g.getKey();
			Map<?, ?> features = (Map<?, ?>) g.getValue();
			for (Map.Entry<?, ?> f : features.entrySet())
			{
				Map<?, ?> param = (Map<?, ?>) f.getValue();
				// ratio must be present and strictly between 0 and 1, which the Feature
				// constructor enforces; weight defaults to 1 and diff to DUAL, given either as a
				// Diff or by its name.
				double ratio = ((Number) param.get("ratio")).doubleValue();
				Number n = (Number) param.get("weight");
				double weight = n == null ? 1 : n.doubleValue();
				Object s = param.get("diff");
				Diff diff = s == null ? Diff.DUAL : s instanceof Diff ? (Diff) s : Diff.valueOf((String) s);

				Feature feature = new Feature(f.getKey(), group, weight, ratio, diff);
				all_features.add(feature);

				// A candidate listed under several features collects all of them, so one Element
				// may carry features from many groups.
				for (Object c : (Collection<?>) param.get("candidates"))
				{
					List<Feature> list = candidates.get(c);
					if (list == null)
					{
						list = new ArrayList<>(groups.size());
						candidates.put(c, list);
					}
					list.add(feature);
				}
			}
		}
	}
}
