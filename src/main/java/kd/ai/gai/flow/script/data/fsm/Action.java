package kd.ai.gai.flow.script.data.fsm;

/**
 * Called by FSM.exec for each occurrence of the pattern it was added with.
 */
public interface Action {

    void doAction(String input, Object param, String pattern);
}
