package kd.ai.gai.flow.script.core;

/**
 * A named element of the script language: keywords, functions, operators and variables.
 */
public interface Identifier {

    String name();
}
