/*
 * Holds one questionnaire question with its attributes and three child lists: candidate, reference
 * and alias answers. Everything is plain storage. Getters return the stored references and setters
 * replace them, so lists that were never set stay null rather than empty. The numeric type stays
 * an Integer and can be turned into a QuestionType with QuestionType.valueOf, which passes
 * SingleSel as its default.
 */
package cn.fenrovex.agp.service.model.question;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

import java.util.Date;
import java.util.List;

/**
 * 问卷 题目
 */
public class SysTrQuestion {
    private String questionId;

    private String questionCode;

    private String questionTitle;

    /**
     * Kept as the raw integer rather than the enum, so any value can be stored; convert it when
     * the kind is needed.
     */
    private Integer questionType;

    private String busiType;

    private String questionText;

    /**
     * Stored as a string, like answerGap, with no unit or numeric check.
     */
    private String marginHeight;

    private String answerGap;

    /**
     * Boxed, so a score that was never set is null, not 0.
     */
    private Double refScore;

    private Date recDate;

    private String recurseId;

    private String remark;

    private String uniqueId;

    /**
     * Unlike the dictionaries in LoadQuestionArgument, this one is not created on demand and is
     * null until set.
     */
    private MobileDictionary controlParameters;     //控制参数

    //问题的候选答案
    private List<SysTrCandiAnswer> candiAnswers;

    //问题的参考答案
    private List<SysTrAnswer> answers;

    //问题的别名答案
    private List<SysTrAliasAnswer> aliasAnswers;

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestionCode() {
        return questionCode;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public Integer getQuestionType() {
        return questionType;
    }

    public String getBusiType() {
        return busiType;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getMarginHeight() {
        return marginHeight;
    }

    public String getAnswerGap() {
        return answerGap;
    }

    public Double getRefScore() {
        return refScore;
    }

    public Date getRecDate() {
        return recDate;
    }

    public String getRecurseId() {
        return recurseId;
    }

    public String getRemark() {
        return remark;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public MobileDictionary getControlParameters() {
        return controlParameters;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this question.
     */
    public List<SysTrCandiAnswer> getCandiAnswers() {
        return candiAnswers;
    }

    public List<SysTrAnswer> getAnswers() {
        return answers;
    }

    public List<SysTrAliasAnswer> getAliasAnswers() {
        return aliasAnswers;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setQuestionCode(String questionCode) {
        this.questionCode = questionCode;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public void setQuestionType(Integer questionType) {
        this.questionType = questionType;
    }

    public void setBusiType(String busiType) {
        this.busiType = busiType;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public void setMarginHeight(String marginHeight) {
        this.marginHeight = marginHeight;
    }

    public void setAnswerGap(String answerGap) {
        this.answerGap = answerGap;
    }

    public void setRefScore(Double refScore) {
        this.refScore = refScore;
    }

    public void setRecDate(Date recDate) {
        this.recDate = recDate;
    }

    public void setRecurseId(String recurseId) {
        this.recurseId = recurseId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setControlParameters(MobileDictionary controlParameters) {
        this.controlParameters = controlParameters;
    }

    /**
     * Keeps the given list without copying it and accepts null; the other two list setters behave
     * the same way.
     */
    public void setCandiAnswers(List<SysTrCandiAnswer> candiAnswers) {
        this.candiAnswers = candiAnswers;
    }

    public void setAnswers(List<SysTrAnswer> answers) {
        this.answers = answers;
    }

    public void setAliasAnswers(List<SysTrAliasAnswer> aliasAnswers) {
        this.aliasAnswers = aliasAnswers;
    }
}
