/*
 * Turns a CSV template into output rows. setTemplate reads the template and keeps only the rows
 * whose first cell is bracketed, each parsed into a MarkInfo that names a data source and its
 * columns. renderMark is then called once per mark with that source's list and appends one row per
 * item to a shared buffer, and saveAs writes the buffer out. setTemplate must come first, since it
 * creates both the marks and the buffer.
 */
package cn.fenrovex.agp.module.doc.office.render.csv.handler;

import cn.fenrovex.agp.module.doc.office.render.IMarkInfo;
import cn.fenrovex.agp.module.doc.office.render.csv.util.CvsUtil;
import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.file.DocItemType;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.Assert;

public class CvsTemplateHandler implements ICvsTemplateHandler {
    List<IMarkInfo> marks;
    List<String[]> datas;

    @Override
    public void setTemplate(String tplFile) {
        initTpl(tplFile);
        // The buffer is created here, so each setTemplate call starts the output empty.
        datas = new ArrayList<>();
    }


    private void initTpl(String tplFile) {
        List<String[]> tplDatas = CvsUtil.readCvs(tplFile);
        marks = new ArrayList<>();
        for (String[] strs : tplDatas) {
            // Only the first cell decides: a row starting with "[orders]" becomes a mark, while
            // any other template row is dropped and never reaches the output.
            if (strs[0].startsWith("[") && strs[0].endsWith("]")) {
                marks.add(new MarkInfo(strs));
            }
        }
        // A template with no bracketed row fails here with an IllegalArgumentException instead of
        // producing an empty file.
        Assert.isTrue(!marks.isEmpty(),"模板未设置数据源："+tplFile);
    }

    @Override
    public List<IMarkInfo> getMarks() {
        return marks;
    }

    @Override
    public void renderMark(IMarkInfo mark, Object content) {
        // Each list item yields one output row with one cell per template column, so output rows
        // carry no mark cell. A "column[expression]" cell gives its expression's value.
        String[] columns = ((MarkInfo) mark).getColumns();
        String[] columnExps = ((MarkInfo) mark).getColumnExps();
        // Every element of the list is evaluated against the same column expressions, and rows are
        // appended in list order.
        List list = (List) content;
        String[] values = null;
        for (Object obj : list) {
            values = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = Convert.toString(getExpValue(columnExps[i] != null ? columnExps[i] : columns[i], obj));
            }
            datas.add(values);
        }
    }

    /**
     * Gives an expression's value as text only when it contains "@@" and ExpressHelper.replace
     * reports success with changed text; otherwise it gives "". So a plain column name such as
     * "Name" with no "@@" yields an empty cell, and so does an expression the helper leaves
     * unchanged.
     */
    private static Object getExpValue(String exp, Object obj) {

        if (checkExpText(exp)) {
            RefObject<String> robj = new RefObject<>();
            if (ExpressHelper.replace(exp, robj, new Object[]{obj})) {
                if (StringUtils.equals(exp, robj.argValue)) {
                    return "";
                } else
                    return robj.argValue;
            }
        }
        return "";
    }

    /*
     * 表达式文本检查
     */
    public static boolean checkExpText(String text) {
        if (text == null)
            return false;
        boolean check = false;
        if (text.indexOf("@@") != -1)
            check = true;
        return check;

    }

    @Override
    public void saveAs(OutputStream stream) {
        CvsUtil.saveCvs(datas, stream);
    }


    static class MarkInfo implements IMarkInfo {
        private String mark;
        private String[] columns;
        private String[] columnExps;

        public MarkInfo(String[] data) {
            this.mark = data[0];
            columns = new String[data.length - 1];
            columnExps = new String[data.length - 1];
            String cell = null;
            // Each cell is either "column" or "column[expression]"
            for (int i = 1; i < data.length; i++) {
                cell = data[i];
                int off1 = cell.lastIndexOf("[");
                int off2 = cell.lastIndexOf("]");
                if (off1 > -1 && off2 > off1) {
                    columns[i - 1] = cell.substring(0, off1);
                    columnExps[i - 1] = cell.substring(off1 + 1, off2);
                } else
                    columns[i - 1] = cell;

            }

        }

        /**
         * The mark's brackets are trimmed to get the data source key, so "[orders]" gives
         * "orders".
         */
        @Override
        public String getId() {
            String dsid = StringUtils.trimStart(this.mark, '[');
            dsid = StringUtils.trimEnd(dsid, ']');
            return dsid;
        }

        @Override
        public DocItemType getItemType() {
            return DocItemType.text;
        }

        @Override
        public String getSrc() {
            return this.mark;
        }

        public String getMark() {
            return mark;
        }

        public String[] getColumns() {
            return columns;
        }

        public String[] getColumnExps() {
            return columnExps;
        }

        public void setMark(String mark) {
            this.mark = mark;
        }

        public void setColumns(String[] columns) {
            this.columns = columns;
        }

        public void setColumnExps(String[] columnExps) {
            this.columnExps = columnExps;
        }
    }
}
