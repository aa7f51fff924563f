/*
 * Wraps a DOM element and serializes only that element's subtree, through a new JAXP Transformer
 * on each call. toString gives the compact form and pretty the indented one, and the XML
 * declaration is always omitted.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import kd.ai.gai.flow.dt.D;

import org.w3c.dom.Element;

/**
 * An XML element as a script value; its text form is the compact XML of the element.
 */
public class XmlObject {

    /**
     * The wrapped node stays part of its document, so changes made through getElement show in the
     * next serialization.
     */
    private final Element element;

    public XmlObject(Element root) {
        this.element = root;
    }

    public Element getElement() {
        return element;
    }

    /**
     * The element as XML indented by 2 spaces, without the XML declaration.
     */
    public Object pretty() {
        return write(true);
    }

    @Override
    public String toString() {
        return write(false);
    }

    private String write(boolean indent) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            if (indent) {
                t.setOutputProperty(OutputKeys.INDENT, "yes");
                // INDENT alone leaves the width to the transformer; this property, which the JDK's
                // built-in transformer reads, sets it to 2.
                t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            }
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(element), new StreamResult(w));
            return w.toString();
        } catch (TransformerException e) {
            // A transformer failure is passed to D.e, and the result is thrown.
            throw D.e(e);
        }
    }
}
