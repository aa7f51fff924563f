/*
 * Penalty rules that score how far the actual count of a feature is from its expected count. With
 * real 3 and expected 2.4 the gap is 0.6, so DUAL and OVERFLOW give 0.36 while LACK and IGNORE
 * give 0.
 */
package kd.ai.gai.flow.script.feature.tool.data.sls;

import kd.ai.gai.flow.script.core.Identifier;

public enum Diff implements Identifier
{
	/**
	 * 无视差异。
	 */
	IGNORE
	{
		@Override
		public double calc(double real,double expected)
		{
			return 0;
		}
	},
	/**
	 * 只受惩罚超额量。
	 */
	OVERFLOW
	{
		@Override
		public double calc(double real,double expected)
		{
			double d = real - expected;
			if (d < 0)
				return 0;
			return d * d;
		}
	},
	/**
	 * 只受惩罚欠量。
	 */
	LACK
	{
		@Override
		public double calc(double real,double expected)
		{
			double d = real - expected;
			if (d > 0)
				return 0;
			return d * d;
		}
	},
	/**
	 * 不论欠额和超额都要被惩罚。
	 */
	DUAL
	{
		@Override
		public double calc(double real,double expected)
		{
			double d = real - expected;
			return d * d;
		}
	};

	public abstract double calc(double real,double expected);
	
}
