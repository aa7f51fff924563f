package kd.ai.gai.flow.script.feature.tool.string;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.script.ScriptContext;

import kd.ai.gai.flow.misc.WebServiceStub;
import kd.ai.gai.flow.script.core.NativeFunction;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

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

    private Object toValue(Element e) {
        Map<String, Object> map = new LinkedHashMap<>();
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            map.put("-" + a.getName(), a.getValue());
        }
        String text = WebServiceStub.putChildren(e.getChildNodes(), map, this::toValue);
        if (map.isEmpty()) {
            return text;
        }
        // Whitespace between child elements is layout, not text.
        if (text.trim().length() > 0) {
            map.put("#text", text);
        }
        return map;
    }
}
