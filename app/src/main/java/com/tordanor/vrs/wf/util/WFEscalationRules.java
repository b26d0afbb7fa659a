/*
 * Holds one set of escalation rules. These say whether notifications count from the end date or
 * are sent immediately, and give each of four escalation levels a delay in milliseconds and a
 * recipient set. A recipient set is an int made by adding EMAIL_LEVEL constants and is read back
 * per level through getEmailLevelForEscalationLevel. There are no setters, so the values are fixed
 * once constructed.
 */
package com.tordanor.vrs.wf.util;

/**
 * Class that centralises access to escalation rules.
 */
public class WFEscalationRules {

	/**
	 * The values 1, 2 and 4 are distinct bits, so sums such as 3 or 7 can be tested bit by bit;
	 * the task-user value 0 adds no bit.
	 */
	public static final int EMAIL_LEVEL_TASK_USER = 0;
	public static final int EMAIL_LEVEL_TASK_GROUP = 1;
	public static final int EMAIL_LEVEL_OBL_OWNER = 2;
	public static final int EMAIL_LEVEL_SCH_OWNER = 4;
	private boolean defaultRules = false;

	private boolean notificationsFromEndDate = false;
	
	private boolean notificationsImmediate = false;
	
	private long level1Millisecs = 0;
	/**
	 * Default recipients are 0 for level 1, 1 for level 2, 1+2 = 3 for level 3 and 1+2+4 = 7 for
	 * level 4; all delays default to 0.
	 */
	private int level1EmailLevel = EMAIL_LEVEL_TASK_USER;
	
	private long level2Millisecs = 0;
	private int level2EmailLevel = EMAIL_LEVEL_TASK_GROUP;

	private long level3Millisecs = 0;
	private int level3EmailLevel = EMAIL_LEVEL_TASK_GROUP + EMAIL_LEVEL_OBL_OWNER;
	
	private long level4Millisecs = 0;
	private int level4EmailLevel = EMAIL_LEVEL_TASK_GROUP + EMAIL_LEVEL_OBL_OWNER + EMAIL_LEVEL_SCH_OWNER;

	
	/**
	 * Constructor.
	 */
	public WFEscalationRules() {}
	

	/**
	 * Constructor. Constructs a WFEscalationRules from required values.
	 */
	public WFEscalationRules(boolean defaultRules, boolean notificationsFromEndDate, boolean notificationsImmediate, long level1Millisecs, int level1EmailLevel,
			long level2Millisecs, int level2EmailLevel, long level3Millisecs, int level3EmailLevel, long level4Millisecs,
			int level4EmailLevel) {
		// Values are stored as given, with no check on the sign of a delay or the range of an
		// email level.
		this.defaultRules = defaultRules;
		this.notificationsFromEndDate = notificationsFromEndDate;
		this.notificationsImmediate = notificationsImmediate;
		this.level1Millisecs = level1Millisecs;
		this.level1EmailLevel = level1EmailLevel;
		this.level2Millisecs = level2Millisecs;
		this.level2EmailLevel = level2EmailLevel;
		this.level3Millisecs = level3Millisecs;
		this.level3EmailLevel = level3EmailLevel;
		this.level4Millisecs = level4Millisecs;
		this.level4EmailLevel = level4EmailLevel;
	}


	public boolean isDefaultRules() {
		return defaultRules;
	}

	public boolean isNotificationsFromEndDate() {
		return notificationsFromEndDate;
	}

	public boolean isNotificationsImmediate() {
		return notificationsImmediate;
	}
	
	public long getLevel1Millisecs() {
		return level1Millisecs;
	}

	public long getLevel2Millisecs() {
		return level2Millisecs;
	}

	public long getLevel3Millisecs() {
		return level3Millisecs;
	}

	public long getLevel4Millisecs() {
		return level4Millisecs;
	}
	
	/**
	 * Get email level for escalation level. Levels other than 1 to 4 give 0.
	 */
	public int getEmailLevelForEscalationLevel(int escalationLevel) {
		// Any other level, such as 0 or 5, falls out of the switch and returns 0, which equals
		// EMAIL_LEVEL_TASK_USER.
		switch (escalationLevel) {
			case 1 : return level1EmailLevel;
			case 2 : return level2EmailLevel;
			case 3 : return level3EmailLevel;
			case 4 : return level4EmailLevel;
		}
		return 0;
	}

	/**
	 * Helper method that converts an instance into a string.
	 */
	@Override
	public String toString() {
		// Values are joined with a ~ delimiter.
		StringBuffer sb = new StringBuffer();
		// defaultRules is not written, so the string holds ten values; a default instance gives
		// "false~false~0~0~0~1~0~3~0~7".
		sb.append(this.notificationsFromEndDate + "~");
		sb.append(this.notificationsImmediate + "~");
		sb.append(this.level1Millisecs + "~");
		sb.append(this.level1EmailLevel + "~");
		sb.append(this.level2Millisecs + "~");
		sb.append(this.level2EmailLevel + "~");
		sb.append(this.level3Millisecs + "~");
		sb.append(this.level3EmailLevel + "~");
		sb.append(this.level4Millisecs + "~");
		sb.append(this.level4EmailLevel);
		return sb.toString();
	}
}
