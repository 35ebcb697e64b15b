/*
 * Holds one alias answer record: its own id, the id of the question it belongs to, a reference
 * answer and an alias answer string. Values are stored and returned unchanged, with no checks.
 * SysTrQuestion keeps a list of these.
 */
package cn.fenrovex.agp.service.model.question;

public class SysTrAliasAnswer {
    private String aliasanswerid;

    private String questionid;

    private String refanswer;

    private String aliasanswer;

    public String getAliasanswerid() {
        return aliasanswerid;
    }

    public String getQuestionid() {
        return questionid;
    }

    public String getRefanswer() {
        return refanswer;
    }

    public String getAliasanswer() {
        return aliasanswer;
    }

    public void setAliasanswerid(String aliasanswerid) {
        this.aliasanswerid = aliasanswerid;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    public void setRefanswer(String refanswer) {
        this.refanswer = refanswer;
    }

    public void setAliasanswer(String aliasanswer) {
        this.aliasanswer = aliasanswer;
    }
}
