/*
 * Parses a reference string into an answer field, a ratio field, a mask column and a score mode.
 * The constructor hands the string to splitRefAid. That method first reads tag-style entries such
 * as <ANSWERFIELD>x</ANSWERFIELD>, and only when no tag matches does it fall back to a
 * comma-separated list.
 */
package cn.fenrovex.agp.service.model.question;

import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestionRefInfo {
    /**
     * Group 1 is the opening tag name and group 2 its reluctantly matched value, so adjacent tags
     * are read one at a time.
     */
    private static final String RegExFormat = "<(\\w*?)>(.*?)<\\/(\\w*?)>";

    private String answerSaveTo;  //答案映射字段

    private String ratioSaveTo;  //分数映射字段

    private String maskColumn;   //控制列

    private int scoreMode;

    public QuestionRefInfo(String refAid) {
        splitRefAid(refAid);
    }

    void splitRefAid(String refAid) {
        // Blank input leaves every field null and scoreMode at 0.
        if (StringUtils.isBlank(refAid))
            return;
        Pattern pattern = Pattern.compile(RegExFormat);
        Matcher matcher = pattern.matcher(refAid);
        boolean xml = false;
        while (matcher.find()) {
            xml = true;
            String field = matcher.group(1);
            String value = matcher.group(2);

            // Unknown tag names are ignored, but they still count as tag-style input, which turns
            // off the comma fallback.
            switch (field) {
                case "ANSWERFIELD":
                    setAnswerSaveTo(value);
                    break;
                case "RATIOFIELD":
                    setRatioSaveTo(value);
                    break;
                case "ISHIDEFIELD":
                    setMaskColumn(value);
                    break;
                default:
            }
        }
        // Tag-style input never sets scoreMode.
        if (!xml) {
            // Fields are filled by position: "A,B,C,2" gives answer A, ratio B, mask C and
            // scoreMode 2, and missing positions stay null.
            String[] refAidSplit = refAid.split(",");
            if (refAidSplit.length > 0)
                answerSaveTo = refAidSplit[0];
            if (refAidSplit.length > 1)
                ratioSaveTo = refAidSplit[1];
            if (refAidSplit.length > 2)
                maskColumn = refAidSplit[2];
            // When StringUtils.isNum rejects the fourth part, scoreMode keeps 0.
            if (refAidSplit.length > 3 && StringUtils.isNum(refAidSplit[3]))
                scoreMode = Integer.parseInt(refAidSplit[3]);
        }
    }

    public String getAnswerSaveTo() {
        return answerSaveTo;
    }

    public String getRatioSaveTo() {
        return ratioSaveTo;
    }

    public String getMaskColumn() {
        return maskColumn;
    }

    public int getScoreMode() {
        return scoreMode;
    }

    public void setAnswerSaveTo(String answerSaveTo) {
        this.answerSaveTo = answerSaveTo;
    }

    public void setRatioSaveTo(String ratioSaveTo) {
        this.ratioSaveTo = ratioSaveTo;
    }

    public void setMaskColumn(String maskColumn) {
        this.maskColumn = maskColumn;
    }

    public void setScoreMode(int scoreMode) {
        this.scoreMode = scoreMode;
    }
}
