/*
 * Holds one candidate answer offered for a question, linked by question id, with an order, a code,
 * a text and a changerow number. SysTrQuestion keeps a list of these as its candidate answers.
 */
package cn.fenrovex.agp.service.model.question;

public class SysTrCandiAnswer {
    private String candiid;

    private String questionid;

    /**
     * Boxed like changerow, so it stays null until set; nothing here sorts by order or checks
     * codes for duplicates.
     */
    private Integer candiorder;

    private String candicode;

    private String canditext;

    private Integer changerow;

    public String getCandiid() {
        return candiid;
    }

    public String getQuestionid() {
        return questionid;
    }

    public Integer getCandiorder() {
        return candiorder;
    }

    public String getCandicode() {
        return candicode;
    }

    public String getCanditext() {
        return canditext;
    }

    public Integer getChangerow() {
        return changerow;
    }

    public void setCandiid(String candiid) {
        this.candiid = candiid;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    public void setCandiorder(Integer candiorder) {
        this.candiorder = candiorder;
    }

    public void setCandicode(String candicode) {
        this.candicode = candicode;
    }

    public void setCanditext(String canditext) {
        this.canditext = canditext;
    }

    public void setChangerow(Integer changerow) {
        this.changerow = changerow;
    }
}
