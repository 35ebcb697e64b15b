/*
 * Pairs two values by handing them unchanged to the KeyValue constructor.
 */
package cn.fenrovex.agp.platform.utils;

/**
 * 二元组，与 KeyValue 同形
 */
public class Tuple<A, B> extends KeyValue<A, B> {
    private static final long serialVersionUID = 1L;

    public Tuple(A key, B value) {
        super(key, value);
    }
}
