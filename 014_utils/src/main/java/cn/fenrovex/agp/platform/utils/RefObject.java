package cn.fenrovex.agp.platform.utils;

/**
 * 引用参数：方法通过 argValue 带回结果
 */
public class RefObject<T> {
    public T argValue;

    public RefObject() {
    }

    public RefObject(T refArg) {
        this.argValue = refArg;
    }

    public T getArgValue() {
        return argValue;
    }

    public void setArgValue(T argValue) {
        this.argValue = argValue;
    }

    /**
     * The held value as text; null when nothing is held.
     */
    @Override
    public String toString() {
        return argValue == null ? null : argValue.toString();
    }
}
