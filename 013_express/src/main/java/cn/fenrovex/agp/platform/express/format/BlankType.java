/*
 * Chooses where appendKey(String, BlankType) puts blanks around a keyword: nowhere, before, after
 * or on both sides.
 */
package cn.fenrovex.agp.platform.express.format;

public enum  BlankType {
    None,
    Left,
    Right,
    All;
}
