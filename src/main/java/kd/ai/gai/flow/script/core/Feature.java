package kd.ai.gai.flow.script.core;

import java.text.Collator;
import java.util.Locale;

import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.misc.Const;

/**
 * A part of the language, added to an engine when it is created.
 */
public interface Feature {

    /**
     * The collator that orders strings.
     */
    Const<Collator> COLLATOR = new Const<Collator>(Collator.getInstance(Locale.CHINA));

    void apply(LifeScriptEngine engine);
}
