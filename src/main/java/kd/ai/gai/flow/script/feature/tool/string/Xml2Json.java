/*
 * Script function "xml2Json" that takes an XmlObject and returns null for null. Otherwise it
 * passes the child node list of the object's element to WebServiceStub.wrap and returns whatever
 * that builds.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.misc.WebServiceStub;
import kd.ai.gai.flow.script.core.NativeFunction;

public class Xml2Json implements NativeFunction {

    @Override
    public String name() {
        return "xml2Json";
    }
    
    @Override
    public Object call(ScriptContext ctx, Object[] args) {
       XmlObject xml = (XmlObject) args[0];
       if (xml == null) return null;
       return WebServiceStub.wrap(xml.getElement().getChildNodes());
    }
    
}
