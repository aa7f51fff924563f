/*
 * Narrows a value by passing it to D.x after mapping null and the empty string to null; the type
 * name is bit.
 */
package kd.ai.gai.flow.dt.i;

import kd.ai.gai.flow.dt.D;

/**
 * 布尔类型
 *
 */
public final class BooleanType extends AbstractSimpleDataType
{

	public BooleanType()
	{
	}


	@Override
	public Object narrow( Object value )
	{
		if ( value == null || "".equals( value ) )
		{
			return null;
		}
		return D.x( value );
	}

	@Override
	public String toString()
	{
		return "bit";
	}

}
