/*
 * Bundles the inputs and results of comparing two documents: the source and target document ids, a
 * list of SQL strings, the rows selected for each side and the resulting text pairs. It also acts
 * as a parameter resolver, so code that evaluates named parameters can look them up in the
 * extra-argument dictionary.
 */
package cn.fenrovex.agp.service.model.doc;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.service.model.datasource.SelectResult;

import java.util.List;

public class DocDiffArgument implements IParamerValueResolver {

    /**
     * Sole lookup source for resolveParamerValue; while it is unset, the helper is called with a
     * null dictionary.
     */
    MobileDictionary extArgument;

    String sourceDocId;

    String targetDocId;

    /**
     * One SQL statement per list entry, kept with the argument rather than run by it.
     */
    List<String> diffSql;

    SelectResult sourceItems;

    SelectResult targetItems;

    List<DiffText> diffTexts;

    /**
     * Delegates to the shared static helper, passing the name, the name range and the holder that
     * receives the value; the boolean result comes straight back from that helper.
     */
    @Override
    public boolean resolveParamerValue(String paramerName, String[] paramerNameRange,
                                       RefObject<Object> value) {
        return IParamerValueResolver.getValue(extArgument, paramerName, paramerNameRange, value);
    }

    /**
     * One compared pair of strings, a left text and a right text, collected in diffTexts.
     */
    public static class DiffText {
        String left;
        String right;

        public String getLeft() {
            return left;
        }

        public String getRight() {
            return right;
        }

        public void setLeft(String left) {
            this.left = left;
        }

        public void setRight(String right) {
            this.right = right;
        }
    }

    public MobileDictionary getExtArgument() {
        return extArgument;
    }

    public String getSourceDocId() {
        return sourceDocId;
    }

    public String getTargetDocId() {
        return targetDocId;
    }

    public List<String> getDiffSql() {
        return diffSql;
    }

    public SelectResult getSourceItems() {
        return sourceItems;
    }

    public SelectResult getTargetItems() {
        return targetItems;
    }

    public List<DiffText> getDiffTexts() {
        return diffTexts;
    }

    public void setExtArgument(MobileDictionary extArgument) {
        this.extArgument = extArgument;
    }

    public void setSourceDocId(String sourceDocId) {
        this.sourceDocId = sourceDocId;
    }

    public void setTargetDocId(String targetDocId) {
        this.targetDocId = targetDocId;
    }

    public void setDiffSql(List<String> diffSql) {
        this.diffSql = diffSql;
    }

    public void setSourceItems(SelectResult sourceItems) {
        this.sourceItems = sourceItems;
    }

    public void setTargetItems(SelectResult targetItems) {
        this.targetItems = targetItems;
    }

    public void setDiffTexts(List<DiffText> diffTexts) {
        this.diffTexts = diffTexts;
    }
}
