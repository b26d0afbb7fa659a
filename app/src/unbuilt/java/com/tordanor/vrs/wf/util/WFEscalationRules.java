/*
 * Holds a workflow task's escalation settings: two notification flags and, for each of four
 * escalation levels, a delay in milliseconds and a recipient mask. Recipient masks are sums of the
 * EMAIL_LEVEL constants, which act as bit flags. getEmailLevelForEscalationLevel maps a level
 * number from 1 to 4 onto its mask. toString writes every field in constructor order, separated by
 * tildes.
 */
package com.tordanor.vrs.wf.util;

public class WFEscalationRules 
{
	/**
	 * The other constants are distinct powers of two, so sums such as 3 or 7 stay unambiguous;
	 * this one is zero and adds nothing to a sum.
	 */
	public static final int EMAIL_LEVEL_TASK_USER 		= 0; // Email the user who the task is assigned to directly
	public static final int EMAIL_LEVEL_TASK_GROUP		= 1; // Email the group who the task is assigned to
	public static final int EMAIL_LEVEL_OBL_OWNER 		= 2; // Email the obligation owner
	public static final int EMAIL_LEVEL_SCH_OWNER		= 4; // Email the schedule owner
	
	private boolean notificationsFromEndDate=false;
	private boolean notificationsImmediate=false;
	
	/**
	 * Delays stay zero when the no-argument constructor is used.
	 */
	private long level1Millisecs=0;
	private int level1EmailLevel=EMAIL_LEVEL_TASK_USER;
	
	private long level2Millisecs=0;
	private int level2EmailLevel=EMAIL_LEVEL_TASK_GROUP;  // Default is 1
	
	private long level3Millisecs=0;
	private int level3EmailLevel=EMAIL_LEVEL_OBL_OWNER+EMAIL_LEVEL_TASK_GROUP; // Default is 3
	
	private long level4Millisecs=0;
	private int level4EmailLevel=EMAIL_LEVEL_OBL_OWNER+EMAIL_LEVEL_SCH_OWNER+EMAIL_LEVEL_TASK_GROUP;  // Default is 7
	
	public WFEscalationRules() {}
	
	/**
	 * Arguments are stored as given with no range checks, so negative delays or masks above 7 are
	 * kept.
	 */
	public WFEscalationRules(boolean notificationsFromEndDate, boolean notificationsImmediate, long level1Millisecs, int level1EmailLevel, long level2Millisecs, int level2EmailLevel, long level3Millisecs, int level3EmailLevel, long level4Millisecs, int level4EmailLevel)
	{
		this.notificationsFromEndDate=notificationsFromEndDate;
		this.notificationsImmediate=notificationsImmediate;
		this.level1Millisecs=level1Millisecs;
		this.level1EmailLevel=level1EmailLevel;
		this.level2Millisecs=level2Millisecs;
		this.level2EmailLevel=level2EmailLevel;
		this.level3Millisecs=level3Millisecs;
		this.level3EmailLevel=level3EmailLevel;
		this.level4Millisecs=level4Millisecs;
		this.level4EmailLevel=level4EmailLevel;
	}
	
	public boolean isNotificationsFromEndDate()
	{
		return notificationsFromEndDate;
	}
	
	public boolean isNotificationsImmediate()
	{
		return notificationsImmediate;
	}
	
	public long getLevel1Millisecs()
	{
		return level1Millisecs;
	}
	
	public long getLevel2Millisecs()
	{
		return level2Millisecs;
	}
	
	public long getLevel3Millisecs()
	{
		return level3Millisecs;
	}
	
	public long getLevel4Millisecs()
	{
		return level4Millisecs;
	}
	
	public int getEmailLevelForEscalationLevel(int escalationLevel)
	{
		// Levels outside 1 to 4 fall through and yield 0, the same value as EMAIL_LEVEL_TASK_USER.
		switch(escalationLevel)
		{
		case 1: return level1EmailLevel;
		case 2: return level2EmailLevel;
		case 3: return level3EmailLevel;
		case 4: return level4EmailLevel;
		}
	
		return 0;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// With defaults this produces false~false~0~0~0~1~0~3~0~7.
		sb.append(notificationsFromEndDate + "~");
		sb.append(notificationsImmediate + "~");
		sb.append(level1Millisecs + "~");
		sb.append(level1EmailLevel + "~");
		sb.append(level2Millisecs + "~");
		sb.append(level2EmailLevel + "~");
		sb.append(level3Millisecs + "~");
		sb.append(level3EmailLevel + "~");
		sb.append(level4Millisecs + "~");
		sb.append(level4EmailLevel);
		
		return sb.toString();
	}
}
