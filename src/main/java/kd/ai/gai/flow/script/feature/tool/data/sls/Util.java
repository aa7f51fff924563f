package kd.ai.gai.flow.script.feature.tool.data.sls;

import java.util.Map;

public class Util {

	/**
	 * Multiplies each candidate's weight by how much the group wants it: for each of its features
	 * in the group, the feature's proportion over the share of candidates that have it. A
	 * candidate with none of the group's features gets the proportion left over by the features
	 * over the share of such candidates (at least 1e-6, so no weight becomes 0).
	 */
	public static void calcWeights(Object group, Map<Feature, Integer> featureIndexInGroup, Element[] candidates) {
		int n = candidates.length;
		int[] holders = new int[featureIndexInGroup.size()];
		int none = 0;
		double rest = 1;
		for (Element e : candidates) {
			Feature[] fs = e.getFeatures(group);
			for (Feature f : fs) {
				holders[featureIndexInGroup.get(f)]++;
			}
			if (fs.length == 0) {
				none++;
			}
		}
		for (Feature f : featureIndexInGroup.keySet()) {
			rest -= f.getProportion();
		}
		for (Element e : candidates) {
			Feature[] fs = e.getFeatures(group);
			double factor = fs.length == 0 ? Math.max(rest, 1e-6) * n / none : 0;
			for (Feature f : fs) {
				factor += f.getProportion() * n / holders[featureIndexInGroup.get(f)];
			}
			e.setWeight(e.getWeight() * factor);
		}
	}
}
