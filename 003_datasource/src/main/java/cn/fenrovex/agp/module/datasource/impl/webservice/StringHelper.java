/*
 * Classifies a string as XML-like or JSON-like by checking only its first and last non-whitespace
 * characters, without parsing the content.
 */
package cn.fenrovex.agp.module.datasource.impl.webservice;

import cn.fenrovex.agp.platform.utils.StringUtils;

public class StringHelper {

    //是否是XML字符串
    public static boolean isXML(String str){
        if( StringUtils.isBlank(str) ) return false;

        String trimmed = str.trim();
        // For example, "  <a>x</a> " trims to text starting with '<' and ending with '>', so it
        // counts as XML.
        if(  trimmed.startsWith("<") && trimmed.endsWith(">") )
            return true ;
        else
            return false;
    }

    //是否是JSON字符串
    public static boolean isJson(String str){
        if( StringUtils.isBlank(str) ) return false;

        String trimmed = str.trim();
        // Brackets must pair, so "{x]" is rejected.
        if(  (trimmed.startsWith("{") && trimmed.endsWith("}")) || (trimmed.startsWith("[") && trimmed.endsWith("]")) )
            return true ;
        else
            return false;
    }
}
