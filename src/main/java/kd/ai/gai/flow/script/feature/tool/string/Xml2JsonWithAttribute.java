package kd.ai.gai.flow.script.feature.tool.string;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The inverse of Json2XmlWithAttribute: an XmlObject becomes a Map with one entry, the root's name.
 * An attribute becomes a "-" prefixed key, text beside attributes or child elements becomes "#text",
 * and repeated child elements become a List. An element with neither attributes nor child
 * elements becomes its text, so <order id="7">x</order> gives {"order": {"-id": "7", "#text": "x"}}.
 */
public class Xml2JsonWithAttribute implements NativeFunction {

    @Override
    public String name() {
        return "Xml2JsonWithAttribute";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        XmlObject xml = (XmlObject) args[0];
        if (xml == null) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(xml.getElement().getTagName(), toValue(xml.getElement()));
        return map;
    }

    @SuppressWarnings("unchecked")
    private Object toValue(Element e) {
        Map<String, Object> map = new LinkedHashMap<>();
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            map.put("-" + a.getName(), a.getValue());
        }
        StringBuilder text = new StringBuilder();
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element) {
                String name = n.getNodeName();
                Object v = toValue((Element) n);
                Object old = map.get(name);
                if (old == null) {
                    map.put(name, v);
                } else if (old instanceof List) {
                    ((List<Object>) old).add(v);
                } else {
                    List<Object> list = new ArrayList<>();
                    list.add(old);
                    list.add(v);
                    map.put(name, list);
                }
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        if (map.isEmpty()) {
            return text.toString();
        }
        // Whitespace between child elements is layout, not text.
        if (text.toString().trim().length() > 0) {
            map.put("#text", text.toString());
        }
        return map;
    }
}
