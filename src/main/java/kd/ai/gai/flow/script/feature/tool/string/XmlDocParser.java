/*
 * Parses the text of args[0] with a DocumentBuilder from a new default factory and wraps the
 * document's root element in an XmlObject.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import java.io.StringReader;

import javax.script.ScriptContext;
import javax.xml.parsers.DocumentBuilderFactory;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.script.core.NativeFunction;

import org.xml.sax.InputSource;

/**
 * Parses XML text into the XmlObject of its root element. Null gives null.
 * 
 * <p>P {@linkplain String}&nbsp;xml<br>R {@linkplain XmlObject}</p>
 */
public class XmlDocParser implements NativeFunction {

    @Override
    public String name() {
        return "XmlDocParser";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        Object v = args[0];
        if (v == null) {
            return null;
        }
        try {
            InputSource src = new InputSource(new StringReader(v.toString()));
            // A default factory is not namespace-aware, so a prefix such as soap: stays part of
            // the tag name.
            return new XmlObject(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(src).getDocumentElement());
        } catch (Exception e) {
            // Malformed XML or a failure to set up the parser is passed to D.e, and the result is
            // thrown.
            throw D.e(e);
        }
    }

}
