package cn.fenrovex.agp.platform.utils;

/**
 * 非泛型的引用参数
 */
public class Ref extends RefObject<Object> {

    public Ref() {
    }
}
