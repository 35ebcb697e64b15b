/*
 * Carries the options for loading questions: whether to return answers, a column, input and shared
 * parameter dictionaries, a data source item and the render type. Both dictionaries are created on
 * first read, so callers can add entries without checking for null.
 */
package cn.fenrovex.agp.service.model.question;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.service.model.datasource.DataSourceItemLoadArg;

public class LoadQuestionArgument {
    private boolean returnAnswer;           //返回答案
    private String column;                  //显示列    

    private MobileDictionary inputArgument;       //输入参数
    private MobileDictionary sharedArgument;      //共享参数
    private DataSourceItemLoadArg item;

    private RenderType renderType;          //文档生成类型

    /**
     * Builds an empty dictionary on the first call and keeps it, so later calls return the same
     * instance; setting null makes the next call build a fresh one.
     */
    public MobileDictionary getInputArgument() {
        if (inputArgument == null)
            inputArgument = new MobileDictionary(true);
        return inputArgument;
    }

    /**
     * Same lazy creation as getInputArgument, kept in a separate dictionary.
     */
    public MobileDictionary getSharedArgument() {
        if (sharedArgument == null)
            sharedArgument = new MobileDictionary(true);
        return sharedArgument;
    }

    public boolean isReturnAnswer() {
        return returnAnswer;
    }


    /**
     * Returns the same flag as isReturnAnswer.
     */
    public boolean getReturnAnswer() {
        return returnAnswer;
    }

    public String getColumn() {
        return column;
    }

    public DataSourceItemLoadArg getItem() {
        return item;
    }

    public RenderType getRenderType() {
        return renderType;
    }


    public void setReturnAnswer(boolean returnAnswer) {
        this.returnAnswer = returnAnswer;
    }


    public void setColumn(String column) {
        this.column = column;
    }

    public void setInputArgument(MobileDictionary inputArgument) {
        this.inputArgument = inputArgument;
    }

    public void setSharedArgument(MobileDictionary sharedArgument) {
        this.sharedArgument = sharedArgument;
    }

    public void setItem(DataSourceItemLoadArg item) {
        this.item = item;
    }

    public void setRenderType(RenderType renderType) {
        this.renderType = renderType;
    }
}
