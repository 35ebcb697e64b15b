/*
 * Holds one reference answer row for a question, linked by question id, with an order, a control
 * width string, the answer text and a score ratio. SysTrQuestion keeps a list of these as its
 * reference answers.
 */
package cn.fenrovex.agp.service.model.question;

public class SysTrAnswer {
    private String answeri;

    private String questionid;

    /**
     * Boxed like scoreratio, so it reads as null when unset; callers that sort by order or
     * multiply by the ratio must handle null.
     */
    private Integer answerorder;

    private String ctrlwidth;

    private String refanswer;

    private Double scoreratio;

    public String getAnsweri() {
        return answeri;
    }

    public String getQuestionid() {
        return questionid;
    }

    public Integer getAnswerorder() {
        return answerorder;
    }

    public String getCtrlwidth() {
        return ctrlwidth;
    }

    public String getRefanswer() {
        return refanswer;
    }

    public Double getScoreratio() {
        return scoreratio;
    }

    public void setAnsweri(String answeri) {
        this.answeri = answeri;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    public void setAnswerorder(Integer answerorder) {
        this.answerorder = answerorder;
    }

    public void setCtrlwidth(String ctrlwidth) {
        this.ctrlwidth = ctrlwidth;
    }

    public void setRefanswer(String refanswer) {
        this.refanswer = refanswer;
    }

    public void setScoreratio(Double scoreratio) {
        this.scoreratio = scoreratio;
    }
}
