/*
 * Reads a CSV template file into rows of cells and writes rows back out as comma-separated text.
 */
package cn.fenrovex.agp.module.doc.office.render.csv.util;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class CvsUtil {
    /**
     * Splits each non-empty line on every comma with no quote handling, and String.split drops
     * trailing empty cells, so "a,b,," gives ["a","b"]. A missing or unreadable file throws
     * AppException, while an error during reading is printed and the rows read so far are
     * returned.
     */
    public static List<String[]> readCvs(String file) {
        File f = new File(file);
        if (f.exists() && f.canRead()) {
            List<String[]> datas = new ArrayList<>();
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String line = "";
                while ((line = br.readLine()) != null) {
                    if (line != null && !line.isEmpty())
                        datas.add(line.split(","));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return datas;
        } else
            throw new AppException("文件不存在或不可读：" + file);
    }

    /**
     * Closing the writers at the end of the try also closes the caller's stream, and the writer
     * uses the platform default charset. Errors are printed and reported only by returning false;
     * a null or empty list writes nothing and returns true.
     */
    public static boolean saveCvs(List<String[]> datas, OutputStream stream) {
        try (OutputStreamWriter streamWriter = new OutputStreamWriter(stream);
             BufferedWriter bufferedWriter = new BufferedWriter(streamWriter)) {
            if (datas != null && !datas.isEmpty()) {
                for (String[] data : datas) {
                    // Rows end with CRLF; cells containing separators, quotes or line breaks are quoted.
                    bufferedWriter.append(StringUtils.join(",", quoteCells(data))).append("\r\n");
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * A cell He said "hi" is written as "He said ""hi""" with the inner quotes doubled, and a null
     * cell passes through as null.
     */
    private static String[] quoteCells(String[] data) {
        if (data == null)
            return null;
        String[] out = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            String v = data[i];
            if (v != null && (v.indexOf(',') >= 0 || v.indexOf('"') >= 0
                    || v.indexOf('\r') >= 0 || v.indexOf('\n') >= 0))
                v = "\"" + v.replace("\"", "\"\"") + "\"";
            out[i] = v;
        }
        return out;
    }
}
