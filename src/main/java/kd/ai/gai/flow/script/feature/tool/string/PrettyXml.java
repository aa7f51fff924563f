/*
 * Script function PrettyXml returns the pretty form of an XmlObject, such as one produced by
 * json2Xml, or null for null. Any other argument type throws ClassCastException.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * Format XMLObject to String.
 * 
 * <p>P {@linkplain XmlObject}<br>R {@linkplain String}</p>
 *
 */
public class PrettyXml implements NativeFunction {
	@Override
	public String name() {

		return "PrettyXml";
	}


	@Override
	public Object call(final ScriptContext ctx, final Object[] args) {

		final XmlObject xml = (XmlObject) args[0];
		if (xml == null) {
			return null;
		}

		return xml.pretty();
	}

}
