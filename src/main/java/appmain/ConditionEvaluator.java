package appmain;

/**
 * Decides from a conditional DIV's if attribute text whether that block is shown.
 */
public interface ConditionEvaluator {
    boolean evaluate(String cond);
}
