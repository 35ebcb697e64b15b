/*
 * Lists the four question kinds.
 */
package cn.fenrovex.agp.service.model.question;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum QuestionType implements EnumUtil.IEnumValue {
    SingleSel,      //单选
    MultiSel,       //多选
    FillIns,        //填空
    EssayQuestion;      //简答问题

    /**
     * Looks up a kind by integer id through EnumUtil, passing SingleSel as the default.
     */
    public static QuestionType valueOf(Integer id) {
        return EnumUtil.valueOf(QuestionType.values(), id, SingleSel);
    }
}
