/*
 * Script function Json2XmlWithAttribute turns a single-entry map into an XmlObject: the entry's
 * key names the root element and its value is expanded recursively. In nested maps, keys starting
 * with - become attributes, #text sets the element text, and other keys become child elements. A
 * collection or array value produces one child per item. Null input returns null, and anything
 * other than a one-entry map raises IscBizException.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import javax.script.ScriptContext;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.misc.StringUtil;
import kd.ai.gai.flow.script.misc.Xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Json2XmlWithAttributes : JSON转成XML，以“-”开头的key映射为属性，“#text”映射为节点文本，其余key映射为子节点。
 *
 */
public class Json2XmlWithAttribute implements NativeFunction {


	@Override
	public Object call(final ScriptContext ctx, final Object[] args) {
		final Object obj = args[0];
		if (obj == null) {
			return null;
		}
		//1.输入Map类型
		if (obj instanceof Map) {
			final Map<String, Object> map = (Map<String, Object>) obj;
			// An empty map and a map with several entries are both rejected, since the XML needs
			// exactly one root.
			if (map.size() == 1) {
				return createXml(map);
			} else {
				throw new IscBizException(ResManager.loadKDString("因生成的Xml必须有一个根节点，Json2XmlWithAttribute函数传入的Map格式参数" +
						"必须有且仅有一个键值对", "Json2XmlWithAttribute_0", "isc-iscb-util"));
			}
		}
		//其它非Map类型不支持处理
		throw new IscBizException(String.format(ResManager.loadKDString("Json2XmlWithAttribute函数入参仅支持Map格式，当前传入的数据类型：%1$s，数据：%2$s", "Json2XmlWithAttribute_3", "isc-iscb-util"),
				obj.getClass(), obj));
	}

	private Object createXml(final Map<String, Object> map) {
		final Map.Entry<String, Object> entry = map.entrySet().iterator().next();
		final String rootName = entry.getKey();
		final Object value = entry.getValue();

		final Document doc = Xml.newDocument();
		final Element root = doc.createElement(rootName);
		doc.appendChild(root);
		assignChild(root, value);
		return new XmlObject(root);
	}


	/**
	 * A map value adds each entry under param. Any other value, including a list, becomes the
	 * element's text as D.s renders it.
	 */
	private void assignChild(final Element param, final Object value) {
		if (value instanceof Map) {
			for (final Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				appendParam(param, e);
			}
		} else {
			// 直接赋给Text
			param.setTextContent(D.s(value));
		}
	}

	private void appendParam(final Element op, final Map.Entry<String, Object> e) {
		final Object value = e.getValue();
		// Null values are skipped entirely, so {"-id": null} adds neither an attribute nor a
		// child.
		if (value == null) {
			return;
		}
		final String name = e.getKey();
		if (name.startsWith("-")) {
			addAttribute(op, name.substring(1), value);
		} else if ("#text".equals(name)) {
			// setTextContent replaces every child of op. Child elements added by keys earlier in
			// the map's iteration order are therefore removed.
			op.setTextContent(D.s(value));
		} else {
			addNode(op, name, value);
		}
	}

	/**
	 * Collections are joined with commas and arrays go through handleArray, so {"-ids": [1, 2]}
	 * sets ids to 1,2.
	 */
	private void addAttribute(final Element op, final String name, final Object value) {
		if (value instanceof Collection) {
			// 将集合以逗号分割拼成字符串属性值
			op.setAttribute(name, StringUtil.join((Collection<?>) value, ","));
		} else if (value.getClass().isArray()) {
			// 将数组以逗号分割拼成字符串属性值
			op.setAttribute(name, handleArray(value));
		} else {
			op.setAttribute(name, D.s(value));
		}
	}

	/**
	 * 处理数组。
	 *
	 * @param value 数组
	 */
	private String handleArray(final Object value) {
		// Items are appended with StringBuilder.append, so a null element appears as null, e.g.
		// 1,null. Primitive arrays work because Array.get boxes each item.
		final int length = Array.getLength(value);
		final StringBuilder sb = new StringBuilder(length * 8);
		for (int i = 0; i < length; i++) {
			final Object item = Array.get(value, i);
			if (i > 0) {
				sb.append(',');
			}
			sb.append(item);
		}
		return sb.toString();
	}

	private void addNode(final Element op, final String name, final Object value) {
		// Each collection or array item gets its own sibling element with the same name, so {"b":
		// [1, 2]} gives two b elements. A list nested inside an item is not expanded and becomes
		// text.
		if (value instanceof Collection) {
			for (final Object item : (Collection<Object>) value) {
				appendNode(op, name, item);
			}
		} else if (value.getClass().isArray()) {
			final int length = Array.getLength(value);
			for (int i = 0; i < length; i++) {
				final Object item = Array.get(value, i);
				appendNode(op, name, item);
			}
		} else {
			appendNode(op, name, value);
		}
	}

	private void appendNode(final Element op, final String name, final Object value) {
		// Creating the child through getOwnerDocument keeps every node in the document made for
		// the root.
		final Element param = op.getOwnerDocument().createElement(name);
		op.appendChild(param);
		assignChild(param, value);
	}

	@Override
	public String name() {
		return "Json2XmlWithAttribute";
	}
}
