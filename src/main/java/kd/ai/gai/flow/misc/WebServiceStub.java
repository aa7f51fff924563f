package kd.ai.gai.flow.misc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.script.feature.tool.collection.Util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Plain XML (no attributes) to and from maps and lists: an element holding elements is a Map from
 * child name to value, a repeated child name gives a List, and an element holding only text is its
 * text.
 */
public class WebServiceStub {

    /**
     * The value of a run of sibling nodes: a Map when there is any element among them, their text
     * otherwise.
     */
    public static Object wrap(NodeList nodes) {
        Map<String, Object> map = new LinkedHashMap<>();
        String text = putChildren(nodes, map, e -> wrap(e.getChildNodes()));
        return map.isEmpty() ? text : map;
    }

    /**
     * Puts the value of each element among the nodes into map under the element's name, a
     * repeated name giving a List, and gives the text of the text nodes.
     */
    @SuppressWarnings("unchecked")
    public static String putChildren(NodeList nodes, Map<String, Object> map, Function<Element, Object> value) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element) {
                String name = n.getNodeName();
                Object v = value.apply((Element) n);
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
        return text.toString();
    }

    /**
     * Appends one child element of root per entry: a Map value gives nested elements, an Iterable
     * or array repeats the element once per item, and anything else is the element's text. Null
     * values are left out.
     */
    public static void wrap(Element root, Map<String, Object> data) {
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Util.getIterator(e.getValue()).forEachRemaining(item -> append(root, e.getKey(), item));
        }
    }

    @SuppressWarnings("unchecked")
    private static void append(Element parent, String name, Object v) {
        if (v == null) {
            return;
        }
        Element child = parent.getOwnerDocument().createElement(name);
        parent.appendChild(child);
        if (v instanceof Map) {
            wrap(child, (Map<String, Object>) v);
        } else {
            child.setTextContent(D.s(v));
        }
    }
}
