package cn.fenrovex.agp.service.model.batchflow.graph;

/// <summary>
/// 流程线条
/// </summary>
public class Connection {
    /// <summary>
    /// 系统生成的Id
    /// </summary>
    public String GID;
    /// <summary>
    /// 用户定义的名称
    /// </summary>
    public String UID;
    /// <summary>
    /// 连接线标签
    /// </summary>
    public String Text;
    /// <summary>
    /// 是否需要显示标签
    /// </summary>
    public boolean ShowLabel;
    /// <summary>
    /// 起始图形Id
    /// </summary>
    public String SourceId;
    /// <summary>
    /// 目标图形Id
    /// </summary>
    public String TargetId;
    /// <summary>
    /// 开始端口Id
    /// </summary>
    public String SourcePortId;
    /// <summary>
    /// 结束端口Id
    /// </summary>
    public String TargetPortId;
    /// <summary>
    /// 连接线样式
    /// <para>1：与象限点平行，2，根据路径自动选择路由</para>
    /// </summary>
    public String LineStyle;
    /// <summary>
    /// 图形颜色
    /// </summary>
    public String ShapeColor;
    /// <summary>
    /// 判断类图形的“其他”类输出流程线标记
    /// </summary>
    public boolean IsOtherwise;
    /// <summary>
    /// 条件
    /// </summary>
    public String Condition;

    /**
     * 流程线条执行顺序，用于多线程循环的结束点线条顺序控制
     */
    public int LineOrder;
}
