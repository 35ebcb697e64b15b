/*
 * Carries a token's absolute begin and end positions, both zero until assigned.
 */
package cn.fenrovex.agp.platform.express.parser;

public class BaseToken{
    public int absoluteBegin = 0;
    public int absoluteEnd = 0;
}
