/*
 * Collects the outcome of converting several documents: the result ids in arrival order, a map
 * from file id to result id, distinct error messages, and an overall success flag. The lists and
 * the map are created on first use, so their getters return null until something is added.
 */
package cn.fenrovex.agp.module.doc.office.model;

import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdfWordConvertResult {
    private boolean success = true;
    private List<String> errors;
    private List<String> idResult;
    private Map<String, String> itemIdResult;


    /**
     * An empty resultId counts as a failure: its message is recorded and success turns false. Only
     * setSuccess turns it back to true. Duplicate result ids are kept in the list, while the map
     * keeps only the last resultId given for a fileId.
     */
    public void addIdResult(String fileId, String resultId, String errorMsg){
        boolean itemSuccess = StringUtils.isNotEmpty(resultId);
        if (itemSuccess) {
            if (this.idResult == null) {
                this.idResult = new ArrayList<>();
            }
            this.idResult.add(resultId);
        } else {
            addError(errorMsg);
            this.success = false;
        }
        if (StringUtils.isNotEmpty(fileId) && StringUtils.isNotEmpty(resultId)) {
            if (this.itemIdResult == null) {
                this.itemIdResult = new HashMap<>();
            }
            this.itemIdResult.put(fileId, resultId);
        }
    }

    /**
     * Empty messages are ignored, and a message already in the list is not added again.
     */
    public void addError(String errorMsg){
        if (StringUtils.isEmpty(errorMsg))
            return;
        if (errors == null){
            errors = new ArrayList<>();
        }
        if (!errors.contains(errorMsg)){
            errors.add(errorMsg);
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<String> getIdResult() {
        return idResult;
    }

    public Map<String, String> getItemIdResult() {
        return itemIdResult;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    public void setIdResult(List<String> idResult) {
        this.idResult = idResult;
    }

    public void setItemIdResult(Map<String, String> itemIdResult) {
        this.itemIdResult = itemIdResult;
    }
}
