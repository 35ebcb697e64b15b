/*
 * Runs AttachServiceImpl.docDiff on two text pairs, one with a changed digit and one unchanged.
 * The result is serialized to JSON and read back by field name. The test checks that offsets count
 * the HTML markup and that the equal pair yields no differences.
 */
package cn.fenrovex.agp.module.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.fenrovex.agp.service.model.doc.DocDiffArgument;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * Document diff of paired texts: changed characters are reported at their offsets in the raw HTML,
 * equal pairs carry no difference.
 */
class DocDiffTest {

    /**
     * Builds one left/right pair of the diff argument.
     */
    static DocDiffArgument.DiffText pair(String left, String right) {
        DocDiffArgument.DiffText text = new DocDiffArgument.DiffText();
        text.setLeft(left);
        text.setRight(right);
        return text;
    }

    @Test
    void pairedTextsReportChangedCharactersAtHtmlOffsets() {
        DocDiffArgument arg = new DocDiffArgument();
        List<DocDiffArgument.DiffText> texts = new ArrayList<>();
        // The texts differ only in '3' versus '6'.
        texts.add(pair("<p>Pay within 30 days.</p>", "<p>Pay within 60 days.</p>"));
        texts.add(pair("<p>Same clause.</p>", "<p>Same clause.</p>"));
        arg.setDiffTexts(texts);
        // Going through JSON reads the result by its serialized field names, the way a client sees
        // it, without depending on the result's Java type.
        JSONArray result = JSON.parseArray(JSON.toJSONString(new AttachServiceImpl().docDiff(arg)));
        assertEquals(2, result.size());
        JSONObject changed = result.getJSONObject(0);
        assertEquals("changed", changed.getString("type"));
        JSONObject inner = changed.getJSONArray("diffs").getJSONObject(0);
        // "<p>" takes offsets 0 to 2, and "Pay within " ends at offset 13, so the changed digit
        // sits at offset 14 in both texts.
        assertEquals(14, inner.getIntValue("sourceIdx"));
        assertEquals(1, inner.getIntValue("sourceLen"));
        assertEquals(14, inner.getIntValue("targetIdx"));
        assertEquals(1, inner.getIntValue("targetLen"));
        // An unchanged pair may carry either a null or an empty diffs array, and both count as
        // zero.
        assertEquals(0, result.getJSONObject(1).getJSONArray("diffs") == null ? 0 : result.getJSONObject(1).getJSONArray("diffs").size());
    }
}
