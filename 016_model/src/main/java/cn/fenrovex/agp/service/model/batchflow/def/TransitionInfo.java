/*
 * Describes one directed link between two activities, given by their ids, with a display order, an
 * otherwise flag and a condition string. The fields are public and also have bean accessors.
 */
package cn.fenrovex.agp.service.model.batchflow.def;

public class TransitionInfo {
	
	public void setTransitionId( String TransitionId){this.TransitionId=TransitionId;}public String getTransitionId(){return TransitionId;}	
	public void setTransitionName( String TransitionName){this.TransitionName=TransitionName;}public String getTransitionName(){return TransitionName;}	
	public void setFromActivityId( String FromActivityId){this.FromActivityId=FromActivityId;}public String getFromActivityId(){return FromActivityId;}	
	public void setToActivityId( String ToActivityId){this.ToActivityId=ToActivityId;}public String getToActivityId(){return ToActivityId;}	
	public void setDisplayOrder( int DisplayOrder){this.DisplayOrder=DisplayOrder;}public int getDisplayOrder(){return DisplayOrder;}	
	/**
	 * The getter is named isIsOtherwise, which is the bean name derived from the IsOtherwise
	 * property.
	 */
	public void setIsOtherwise(boolean IsOtherwise){this.IsOtherwise=IsOtherwise;}public boolean isIsOtherwise(){return IsOtherwise;}
	public void setCondition( String Condition){this.Condition=Condition;}public String getCondition(){return Condition;}
	 
	public String TransitionId;	
	public String TransitionName;	
	public String FromActivityId;	
	public String ToActivityId;	
	/**
	 * Definition sorts outgoing transitions by this value. It is a primitive int, so an unset
	 * order reads as 0.
	 */
	public int DisplayOrder;	
	/**
	 * When true, Definition lists the transition only in getOutNonConditionTransitions. When
	 * false, it lists it only in getOutConditionTransitions, and in both cases only if the
	 * transition is not a self-loop.
	 */
	public boolean IsOtherwise;	
	public String Condition;
}
