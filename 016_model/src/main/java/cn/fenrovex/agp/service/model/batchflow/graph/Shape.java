package cn.fenrovex.agp.service.model.batchflow.graph;

import cn.fenrovex.agp.service.model.batchflow.service.ListItem;

import java.util.List;

/// <summary>
/// 流程节点图形结构
/// </summary>
public class Shape {

    /// <summary>
    /// 系统生成的Id
    /// </summary>
    public String GID;
    /// <summary>
    /// 用户设置的编码
    /// </summary>
    public String UID;
    /// <summary>
    /// 图形分类
    /// </summary>
    public String ShapeType;
    /// <summary>
    /// 图形描述
    /// </summary>
    public String Text;
    /// <summary>
    /// 图形的左上角X坐标
    /// </summary>
    public Double X;
    /// <summary>
    /// 图形的左上角Y坐标
    /// </summary>
    public Double Y;
    /// <summary>
    /// 图形的宽度
    /// </summary>
    public Double Width;
    /// <summary>
    /// 图形的高度
    /// </summary>
    public Double Height;
    /// <summary>
    /// 图形边框颜色
    /// </summary>
    public String ShapeColor;
    /// <summary>
    /// 图形背景颜色
    /// </summary>
    public String ShapeBgColor;

    /**
     * 规则包Id
     */
    public String RulePackId;

    /**
     * 规则包名称
     */
    public String RulePackName;

    /// <summary>
    /// 规则Id
    /// </summary>
    public String RuleId;
    /// <summary>
    /// 规则名称(UID)
    /// </summary>
    public String RuleName;
    /// <summary>
    /// 连接合并Id
    /// </summary>
    public String JoinMergeId;
    /// <summary>
    /// 数据实体执行结果状态项目Id，流程可调用该状态项根据流程条件筛选更新
    /// </summary>
    public String Result;
    /// <summary>
    /// 动作Id，包含规则后的更新Id
    /// </summary>
    public String ActinsId;
    /// <summary>
    /// 动作名称
    /// </summary>
    public String ActinsName;
    /**
     * 规则变量Id，根据规则ID查询出来的规则变量信息
     */
    public String RuleVarIds;
    /**
     * 规则变量值名称，规则变量Id逗号分割名称
     */
    public String RuleVarNames;

    // 规则变量分配传值时，适用于双向绑定的规则变量传值配置
    public List<ListItem> RuleVarValues;
    /**
     * 判断类型 sql、rule
     */
    public String JudgeType;
    /// <summary>
    /// 判断类图形的SQL
    /// </summary>
    public String Sql;
    /// <summary>
    /// 延迟检测表达式，延迟类图形对应的后台延迟检测实现类，用于检测数据实体是否满足业务完成条件的Sql语句
    /// </summary>
    public String DelayCheckExpression;
    /// <summary>
    /// 延迟检测是否循环
    /// </summary>
    public Boolean DelayLoop;
    /// <summary>
    /// 延迟检测循环结束条件，DelayLoop=true时处理过程中循环更新变量，根据条件判断结束循环
    /// </summary>
    public String DelayEndCondition;
    /// <summary>
    /// DelayLoop=true时处理过程中循环拆分数据SQL
    /// </summary>
    public String DelaySplitSql;
    //-- 检测时间间隔单位                           2	分秒时
    public Integer IntervalUnit;
    //-- 检测时间间隔                              10
    public Integer ExecInterval;
    //-- 检测执行日期选项                           0：当前日，1：当前日的下一天，2：当前日的上一天
    public String ExecDateOpt;
    //-- 检测执行时间                              05:00
    public String ExecTime;

    /// <summary>
    /// 图形Tag属性
    /// </summary>
    public String Tag;
}
