/*
 * Collects loaded questions in a public list. addItems creates the list on first use and appends
 * to it, while setResultItems replaces it.
 */
package cn.fenrovex.agp.service.model.question;

import java.util.ArrayList;
import java.util.List;

public class LoadQuestionResult {

    public List<SysTrQuestion> ResultItems;

    /**
     * The argument must not be null, because addAll would throw.
     */
    public void addItems(List<SysTrQuestion> questions) {
        if (ResultItems == null)
            ResultItems = new ArrayList<SysTrQuestion>();
        ResultItems.addAll(questions);
    }

    public void setResultItems(List<SysTrQuestion> ResultItems) {
        this.ResultItems = ResultItems;
    }

    public List<SysTrQuestion> getResultItems() {
        return ResultItems;
    }
}
