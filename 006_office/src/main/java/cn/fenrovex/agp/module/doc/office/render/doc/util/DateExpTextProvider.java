/*
 * Resolves a toDate expression and keeps only the date part of the value.
 */
package cn.fenrovex.agp.module.doc.office.render.doc.util;

/**
 * 处理$[toDate(@@expr@@)]格式的表达式替换
 */
class DateExpTextProvider extends ExpTextProvidor {

    public static Object getValue(String exp, Object obj) {
        Object value = getValueInner(exp, obj);
        if (value!=null){
            String date = value.toString();
            // Text with a time part after a space or 'T' splits into two pieces, and only the
            // first is kept; any other count returns the text unchanged.
            String[] dateSplit = date.split(" |T");
            if(dateSplit.length==2){
                return dateSplit[0];
            }else{
                return date;
            }
        }
        return value;
    }
}
