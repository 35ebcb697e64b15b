/*
 * A text node that reuses HgNode's fields, loading and JSON output unchanged.
 */
package cn.fenrovex.agp.service.model.vector;

import com.alibaba.fastjson.JSONObject;

public class HgText extends HgNode {
    public String className = "Hg.Text";

    public HgText(JSONObject json) {
        if (json == null) {
            return;
        }

        loadJson(json);
    }
}
