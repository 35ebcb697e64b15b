/*
 * Lists four regex match variants: match or no match, each either case-sensitive or
 * case-insensitive.
 */
package cn.fenrovex.agp.platform.express.expression.operators.relational;

public enum RegExpMatchOperatorType
{
    MATCH_CASESENSITIVE, 
    MATCH_CASEINSENSITIVE, 
    NOT_MATCH_CASESENSITIVE, 
    NOT_MATCH_CASEINSENSITIVE;
}
