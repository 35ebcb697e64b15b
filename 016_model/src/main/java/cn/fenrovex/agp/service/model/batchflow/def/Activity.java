/*
 * Models one activity of a flow definition: its id, name and numeric type, the rule pack and rule
 * it uses, the variables of a judgement step, and the SQL, delay, interval and schedule settings.
 * Definition looks up activities by id and by type, and TransitionInfo links them by id. Each
 * field is public and also has a bean-style getter and setter. Nothing here validates values or
 * ties settings to a particular activity type.
 */
package cn.fenrovex.agp.service.model.batchflow.def;

import cn.fenrovex.agp.service.model.batchflow.service.ListItem;

import java.util.List;

/**
 * A field can be read or written directly or through its accessor with the same effect, because
 * the accessors only copy the value in or out.
 */
public class Activity {	
	public void setActivityId(String ActivityId){this.ActivityId=ActivityId;}public String getActivityId(){return ActivityId;}	
	public void setActivityName(String ActivityName){this.ActivityName=ActivityName;}public String getActivityName(){return ActivityName;}	
	/**
	 * The setter takes a raw int, so any number is accepted, including codes that ActivityType has
	 * no name for.
	 */
	public void setActivityType(int ActivityType){this.ActivityType=ActivityType;}public int getActivityType(){return ActivityType;}	
	public void setRulePackId(String RulePackId){this.RulePackId=RulePackId;}public String getRulePackId(){return RulePackId;}	
	public void setRulePackName(String RulePackName){this.RulePackName=RulePackName;}public String getRulePackName(){return RulePackName;}	
	public void setRuleId(String RuleId){this.RuleId=RuleId;}public String getRuleId(){return RuleId;}	
	public void setRuleName(String RuleName){this.RuleName=RuleName;}public String getRuleName(){return RuleName;}	
	public void setJoinMergeId(String JoinMergeId){this.JoinMergeId=JoinMergeId;}public String getJoinMergeId(){return JoinMergeId;}	
	public void setResult(String Result){this.Result=Result;}public String getResult(){return Result;}	
	public void setActinsId(String ActinsId){this.ActinsId=ActinsId;}public String getActinsId(){return ActinsId;}	
	public void setActinsName(String ActinsName){this.ActinsName=ActinsName;}public String getActinsName(){return ActinsName;}	
	public void setRuleVarIds(String RuleVarIds){this.RuleVarIds=RuleVarIds;}public String getRuleVarIds(){return RuleVarIds;}	
	public void setRuleVarNames(String RuleVarNames){this.RuleVarNames=RuleVarNames;}public String getRuleVarNames(){return RuleVarNames;}	
	public void setRuleVarValues(List<ListItem> RuleVarValues){this.RuleVarValues=RuleVarValues;}public List<ListItem> getRuleVarValues(){return RuleVarValues;}	
	public void setJudgeType(String JudgeType){this.JudgeType=JudgeType;}public String getJudgeType(){return JudgeType;}	
	public void setSql(String Sql){this.Sql=Sql;}public String getSql(){return Sql;}	
	public void setDelayCheckExpression(String DelayCheckExpression){this.DelayCheckExpression=DelayCheckExpression;}public String getDelayCheckExpression(){return DelayCheckExpression;}	
	/**
	 * DelayLoop is a boxed Boolean, so it has three states: null, true and false. Code that
	 * unboxes it must handle null.
	 */
	public void setDelayLoop(Boolean DelayLoop){this.DelayLoop=DelayLoop;}public Boolean getDelayLoop(){return DelayLoop;}	
	public void setDelayEndCondition(String DelayEndCondition){this.DelayEndCondition=DelayEndCondition;}public String getDelayEndCondition(){return DelayEndCondition;}	
	public void setDelaySplitSql(String DelaySplitSql){this.DelaySplitSql=DelaySplitSql;}public String getDelaySplitSql(){return DelaySplitSql;}	
	/**
	 * Stored as a boxed Integer. IntervalUnit.valueOf can turn such a code into the enum, and
	 * passes None as the fallback for codes it does not list.
	 */
	public void setIntervalUnit(Integer IntervalUnit){this.IntervalUnit=IntervalUnit;}public Integer getIntervalUnit(){return IntervalUnit;}	
	public void setExecInterval(Integer ExecInterval){this.ExecInterval=ExecInterval;}public Integer getExecInterval(){return ExecInterval;}	
	public void setExecDateOpt(String ExecDateOpt){this.ExecDateOpt=ExecDateOpt;}public String getExecDateOpt(){return ExecDateOpt;}	
	public void setExecTime(String ExecTime){this.ExecTime=ExecTime;}public String getExecTime(){return ExecTime;}	
	public void setTag(String Tag){this.Tag=Tag;}public String getTag(){return Tag;}
	

   
	/**
	 * Definition.getActivity and getComeInActivitiesInSplit call equals on this value, so
	 * activities in a definition are expected to carry a non-null id.
	 */
	public String ActivityId;	
	public String ActivityName;	
	/**
	 * Definition compares this against ActivityType's name-to-code table; for example, the start
	 * activity must hold 1. Because it is a primitive int, an unset activity reads as 0, which
	 * matches no code in that table.
	 */
	public int ActivityType;	
	public String RulePackId;	
	public String RulePackName;	
	public String RuleId;	
	public String RuleName;	
	public String JoinMergeId;	
	public String Result;//结点结果定义标识id	
	public String ActinsId;//执行结点定义执行批量结点id	
	public String ActinsName;	
	public String RuleVarIds;//判断结点规则包定义参数Ids(分号分隔)	
	public String RuleVarNames;//判断结点规则包定义参数Names(分号分隔)	
	public List<ListItem> RuleVarValues;//判断结点参数值	
	public String JudgeType;	
	public String Sql;	
	public String DelayCheckExpression;//结束判断表达式	
	public Boolean DelayLoop;	
	public String DelayEndCondition;	
	public String DelaySplitSql;	
	public Integer IntervalUnit;	
	public Integer ExecInterval;	
	public String ExecDateOpt;	
	public String ExecTime;	
	public String Tag;//高亮标识
}
