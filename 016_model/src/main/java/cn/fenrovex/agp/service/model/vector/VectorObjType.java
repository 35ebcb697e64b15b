package cn.fenrovex.agp.service.model.vector;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * 图元类型
 */
public enum VectorObjType implements EnumUtil.IEnumValue{
    BackgroundImage(0), //背景图 Background Image
    Point(1), //点
    Container(2), //容器
    Line(3), //线
    RepeatPoint(4), //重复点
    RepeatContainer(5), //重复容器
    RepeatLine(6), //重复线
    InstantPoint(7), //即时点
    InstantLine(8), //即时线
    InstantContainer(9), //即时容器
    InstantLabel(10), //即时标签(Label多指图元或器件上的符号标志)
    Area(11), //区域
    AloneLabel(12), //单个标签(Label多指图元或器件上的符号标志)
    Ignore(94); //忽略

    /**
     * Explicit values, not ordinals, so the gap up to Ignore at 94 is kept when converting.
     */
    private int mState;

    private VectorObjType(int value){
        mState = value;
    }

    @Override
    public int getValue() {
        return mState;
    }
}
