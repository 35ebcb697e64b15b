/*
 * Recognition output pairing a succeed flag with a result string; a new instance reports false and
 * a null result until its setters are called.
 */
package cn.fenrovex.agp.service.model.ai;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

public class RecognizeResult extends PropertyEntity {

    private static final long serialVersionUID = 1L;

    private boolean succeed;

    private String result;

    public boolean isSucceed() {
        return succeed;
    }

    public String getResult() {
        return result;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
