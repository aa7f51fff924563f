/*
 * Groups array helpers, registering only sub, and claims any non-null object whose class is an
 * array, primitive or not.
 */
package kd.ai.gai.flow.script.feature.tool.data.array;

import kd.ai.gai.flow.script.core.AbstractToolKit;

public class ArrayToolKit extends AbstractToolKit
{
	public ArrayToolKit()
	{
		register(new Sub());
	}

	@Override
	public boolean isFor(Object object)
	{
		if(object == null)
			return false;
		return object.getClass().isArray();
	}

}
