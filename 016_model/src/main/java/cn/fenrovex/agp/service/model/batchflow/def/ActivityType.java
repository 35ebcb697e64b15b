/*
 * Maps activity type names to numeric codes in both directions. Both tables are filled once, in a
 * static initializer, from two parallel arrays.
 */
package cn.fenrovex.agp.service.model.batchflow.def;

import java.util.HashMap;
import java.util.Map;

public class ActivityType {
	public static String StartActivity = "StartActivity";
	public static String SplitActivity = "SplitActivity";
	public static String JoinActivity = "JoinActivity";
	public static String ConditionActivity = "ConditionActivity";
	public static String DelayActivity = "DelayActivity";
	public static String ActinsActivity = "ActinsActivity";
	public static String ResultActivity = "ResultActivity";
	public static String StatusActivity = "StatusActivity";
	public static String MessageActivity = "MessageActivity";

	private static Map<String, Integer> nameMap = new HashMap<>();
	private static Map<Integer, String> valueMap = new HashMap<>();
	static {
		String[] names = new String[] {
				ActivityType.StartActivity,
				ActivityType.SplitActivity,
				ActivityType.JoinActivity,
				ActivityType.ConditionActivity,
				ActivityType.DelayActivity,
				ActivityType.ActinsActivity,
				ActivityType.ResultActivity,
				ActivityType.StatusActivity,
				ActivityType.MessageActivity };
		// This array is paired with names by position, so both must keep the same length and
		// order. For example, index 2 pairs JoinActivity with 9, and index 5 pairs ActinsActivity
		// with 20.
		Integer[] values = new Integer[] { 1, 8, 9, 10, 15, 20, 22, 23, 24 };
		for (int i = 0; i < names.length; i++) {
			nameMap.put(names[i], values[i]);
			valueMap.put(values[i], names[i]);
		}
	}

	/**
	 * Returns null for any code not in the table, for example 2.
	 */
	public static String getName(int type) {
		return valueMap.get(type);
	}

	/**
	 * nameMap.get returns null for an unknown name, and unboxing that null to int throws a
	 * NullPointerException instead of returning a default.
	 */
	public static int getType(String name) {
		return nameMap.get(name);
	}
}
