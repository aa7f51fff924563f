/*
 * Registers the string, data and array kits, the SmartString template, and an analyzer that
 * rewrites kit member access into constructors. KitConstructors works on the raw elements of each
 * statement, just ahead of expression analysis.
 */
package kd.ai.gai.flow.script.feature.tool;

import java.util.ArrayList;
import java.util.List;

import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.analyzer.expr.ExpressionAnalyzer;
import kd.ai.gai.flow.script.core.Analyzer;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Feature;
import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.core.ToolKit;
import kd.ai.gai.flow.script.feature.tool.data.DataToolKit;
import kd.ai.gai.flow.script.feature.tool.data.array.ArrayToolKit;
import kd.ai.gai.flow.script.feature.tool.string.SmartString;
import kd.ai.gai.flow.script.feature.tool.string.StringToolKit;

/**
 * The String, Data and Array kits, and the "$$" template.
 */
public class ToolKits implements Feature {

    @Override
    public void apply(LifeScriptEngine engine) {
        engine.register(new StringToolKit());
        engine.register(new DataToolKit());
        engine.register(new ArrayToolKit());
        engine.register(new SmartString());
        engine.register(new KitConstructors());
    }

    /**
     * Puts the constructor a kit holds in place of its Kit.name, before the expressions are
     * analyzed, so that Data.tuple(a, b) and Data.routing {..} parse as tuple and routing do.
     */
    private static final class KitConstructors implements Analyzer {

        @Override
        public Object analyze(Statement statement) {
            Object[] els = statement.getElements();
            List<Object> list = new ArrayList<>(els.length);
            for (int i = 0; i < els.length; i++) {
                // A match needs three elements: a ToolKit, the MEMBER marker and an Identifier.
                // The check i + 2 < els.length keeps els[i + 2] in range, and any other element
                // gives null.
                Object c = i + 2 < els.length && els[i] instanceof ToolKit && els[i + 1] == ExpressionAnalyzer.MEMBER
                        && els[i + 2] instanceof Identifier ? ((ToolKit) els[i]).get(((Identifier) els[i + 2]).name()) : null;
                // Only a Constructor replaces the triple: [Data, MEMBER, tuple, args] becomes
                // [tuple constructor, args], and i += 2 skips the consumed marker and name. A
                // plain kit function stays as member access.
                if (c instanceof Constructor) {
                    list.add(c);
                    i += 2;
                } else {
                    list.add(els[i]);
                }
            }
            // Each replacement shortens the list by two, so an equal size means nothing changed
            // and the original statement is kept.
            return list.size() == els.length ? statement : statement.reconstruct(list.toArray());
        }

        @Override
        public int priority() {
            return ExpressionAnalyzer.PRIORITY - 1;
        }
    }
}
