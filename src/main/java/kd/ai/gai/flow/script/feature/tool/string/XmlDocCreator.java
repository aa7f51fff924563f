package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.misc.Xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A new, empty XML document whose root element has the given name ("data" when it is left out).
 * 
 * <p>P [{@linkplain String}&nbsp;rootName]<br>R {@linkplain XmlObject}</p>
 */
public class XmlDocCreator implements NativeFunction {

    @Override
    public String name() {
        return "XmlDocCreator";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        String rootName = args.length == 0 ? null : D.s(args[0]);
        Document doc = Xml.newDocument();
        Element root = doc.createElement(rootName == null ? "data" : rootName);
        doc.appendChild(root);
        return new XmlObject(root);
    }

}
