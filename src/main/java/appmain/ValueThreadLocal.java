package appmain;

/**
 * Thread-local whose initial value is one shared object, handed out again after each reset.
 */
class ValueThreadLocal extends ThreadLocal {
    Object value;

    public ValueThreadLocal(Object value) {
        this.value = value;
    }

    protected Object initialValue() {
        return value;
    }

    /**
     * Returns the current value and resets this thread's value to the initial one.
     */
    public Object takeValue() {
        Object value = get();
        // Removing makes the next get on this thread return the constructor value again.
        remove();
        return value;
    }
}
