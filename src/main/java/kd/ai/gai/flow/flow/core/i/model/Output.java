package kd.ai.gai.flow.flow.core.i.model;

import kd.ai.gai.flow.flow.core.i.runtime.DataAreaImpl;

/**
 * Hands the results of a finished child data area (a sub flow or one instance of a multi-instance
 * node) back to the area of its host.
 */
public abstract class Output {

	/**
	 * @param subArea the finished area; its parent is the host's area
	 */
	public abstract void output(DataAreaImpl subArea);
}
