/*
 * Script function json2Xml builds an XML element tree from a value and returns it wrapped as an
 * XmlObject. The value is coerced into a map, and a root element named by the optional second
 * argument is created in a fresh document. WebServiceStub.wrap then fills the root from the map.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptContext;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.misc.WebServiceStub;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.misc.Xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * JSON转换成XML。
 *
 */
public class Json2Xml implements NativeFunction {

	@Override
	public String name() {

		return "json2Xml";
	}

	@Override
	public Object call(final ScriptContext ctx, final Object[] args) {

		final Object obj = args[0];
		if (obj == null) {
			return null;
		}
		Map<String, Object> params = cast(obj);

		final String rootName = getRootName(args);

		final Element root = createRootElement(rootName);

		WebServiceStub.wrap(root, params);
		return new XmlObject(root);
	}

	private String getRootName(final Object[] args) {

		String rootName = null;
		if (args.length == 2) {
			// The root is named data when there are not exactly two arguments or D.s yields null
			// for the second one.
			rootName = D.s(args[1]);
		}
		if (rootName == null) {
			rootName = "data";
		}
		return rootName;
	}

	private Element createRootElement(final String rootName) {
		final Document doc = Xml.newDocument();
		final Element root = doc.createElement(rootName);
		doc.appendChild(root);
		return root;
	}

	private Map<String, Object> cast(final Object obj) {
		// A non-map value is placed under one key: a collection under item, anything else under
		// value. So 5 becomes {value=5}. Map keys are used as Strings without checking.
		final Map<String, Object> params;
		if (obj instanceof Map) {
			params = (Map<String, Object>) obj;
		} else {
			params = new HashMap<>();
			if (obj instanceof Collection) {
				params.put("item", obj);
			} else {
				params.put("value", obj);
			}
		}
		return params;
	}
}
