/*
 * Holds a flow as a list of activities and a list of directed transitions between activity ids.
 * Its methods answer graph questions by linear scans of those lists: find the start activity, find
 * an activity by id, list the outgoing transitions (all, conditional or otherwise) and the
 * incoming ones, and walk backwards from a join towards a split. Results are computed fresh on
 * each call and never cached, so edits to the public lists show up at once.
 */
package cn.fenrovex.agp.service.model.batchflow.def;

import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Definition {
	public List<Activity> Activities = new ArrayList<>();	
	public List<TransitionInfo> Transitions = new ArrayList<>();

	/// <summary>
	/// 获取开始活动
	/// </summary>
	public Activity getStartActivity() {
		int startActivityType = ActivityType.getType(ActivityType.StartActivity);
		// The start activity is found by its numeric code, which ActivityType maps from
		// StartActivity to 1.
		return CollectionUtil.findOne(Activities, t -> t.getActivityType() == startActivityType);
	}

	/// <summary>
	/// 获取活动
	/// </summary>
	public Activity getActivity(String activityId) {
		return CollectionUtil.findOne(Activities, t -> t.getActivityId().equals(activityId));
	}

	/// <summary>
	/// 获取本活动流出的流转
	/// </summary>
	public List<TransitionInfo> getOutTransitions(String activityId) {
		List<TransitionInfo> lst = new ArrayList<>();
		for (TransitionInfo transition : Transitions) {
			if (StringUtils.equals(transition.FromActivityId, activityId)) {
				lst.add(transition);
			}
		}
		// The list is ordered by DisplayOrder before it is returned, so callers see outgoing
		// transitions in that sequence.
		CollectionUtil.orderBy(lst, x -> x.DisplayOrder);
		return lst;
	}

	/// <summary>
	/// 获取本活动流出的条件流转
	/// </summary>
	public List<TransitionInfo>  getOutConditionTransitions(String activityId)         
	{
		List<TransitionInfo> lst = new ArrayList<TransitionInfo>();
	    for(TransitionInfo transition : Transitions)
	    {
	    	// Self-loops, where FromActivityId equals ToActivityId, and otherwise transitions are
	    	// left out here. For example, with A→B conditional, A→C otherwise and A→A, this method
	    	// yields [A→B], getOutNonConditionTransitions yields [A→C], and getOutTransitions
	    	// returns all three.
	    	if (StringUtils.equals(transition.FromActivityId,activityId) && !StringUtils.equals(transition.FromActivityId,transition.ToActivityId) && !Convert.toBoolean(transition.IsOtherwise))
	        {
	            lst.add(transition);
	        }
	    }
		CollectionUtil.orderBy(lst, x -> x.DisplayOrder);
		return lst;
	}
	
	/// <summary>
	/// 获取本活动流出的Otherwise流转
	/// </summary>
	public List<TransitionInfo>  getOutNonConditionTransitions(String activityId)
	{
		List<TransitionInfo> lst = new ArrayList<TransitionInfo>();
	    for(TransitionInfo transition : this.Transitions)
        {
            if (StringUtils.equals(transition.FromActivityId,activityId) && !StringUtils.equals(transition.FromActivityId,transition.ToActivityId) && Convert.toBoolean(transition.IsOtherwise))
            {
                lst.add(transition);
            }
        }
		CollectionUtil.orderBy(lst, x -> x.DisplayOrder);
	    return lst;
	}

	/// <summary>
	/// 获取本活动的流入流转
	/// </summary>
	public List<TransitionInfo> getComeInTransitions(String toActivityId) {
		// Unlike the outgoing lookups, this result is not ordered by DisplayOrder. It also calls
		// equals on ToActivityId, so every transition needs a non-null target.
		return CollectionUtil.find(Transitions, t -> t.ToActivityId.equals(toActivityId));
	}

	/// <summary>
	/// 汇集时回溯至分支
	/// </summary>
	public void getComeInActivitiesInSplit(String fromActivityId, String targetSplitActivityId,
			List<Activity> lstActivity) {
		// The walk follows incoming transitions backwards and adds each activity it reaches to
		// lstActivity, which is both input and output. It stops at the target split, which is
		// never added. The contains check stops cycles from recursing forever. For example, with
		// S→A→J and S→B→J, starting at J adds J, then A and B, but never S.
		Activity fromActivity = getActivity(fromActivityId);
		if (fromActivity.ActivityId.equals(targetSplitActivityId)) {
			return;
		}
		if (!lstActivity.contains(fromActivity)) {
			lstActivity.add(fromActivity);
			List<TransitionInfo> lstTransitons = getComeInTransitions(fromActivityId);
			for (TransitionInfo transiton : lstTransitons) {
				getComeInActivitiesInSplit(transiton.FromActivityId, targetSplitActivityId, lstActivity);
			}
		}
	}
}
