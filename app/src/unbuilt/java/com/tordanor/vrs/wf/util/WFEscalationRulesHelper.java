/*
 * Packs workflow escalation rules into one long and unpacks them again. A string of 21
 * "~"-separated numbers goes into getEscalationRulesNumber, which shifts each value into a fixed
 * bit field: bit 0 and bit 61 say when notifications start, and four 15-bit levels each hold a
 * count, a time unit and three recipient flags. getEscalationRulesString rebuilds that string from
 * the long, and getEscalationRules turns the long into a WFEscalationRules of milliseconds and
 * email levels. Both decoders share one normalisation: when the tenancy's WF_ALLOW_TIME setting is
 * not "Y", minute and hour delays are rounded up to whole days.
 */
package com.tordanor.vrs.wf.util;

import com.tordanor.vrs.common.util.VRMUtility;

import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WFEscalationRulesHelper {

	/**
	 * Shared logger for configuration and parse warnings; none of these problems is thrown to
	 * callers.
	 */
	private static Log logManager = LogFactory.getLog(com.tordanor.vrs.wf.util.WFEscalationRulesHelper.class);
	
	// Conversion constants.
	public static final int ONE_SECOND	= 1000;
	/**
	 * Millisecond multipliers used by getLevelMillisecs: unit code 1 uses ONE_MINUTE, 2 uses
	 * ONE_HOUR and 3 uses ONE_DAY.
	 */
	public static final int ONE_MINUTE 	= 60000;
	public static final int ONE_HOUR 	= 3600000;
	public static final int ONE_DAY 	= 86400000;

	// Unique identifiers within the escalation rule fields.
	public static final long DEFAULT_RULES	= 0;
	
	/**
	 * Token positions within the "~" string. getEscalationRulesNumber's tokenNumber branches use
	 * the same numbers as literals, so both places must change together.
	 */
	public static final int NOTIFICATIONS_FROM	= 0;
	
	public static final int LEVEL1_NUMBER			= 1;
	public static final int LEVEL1_DROPDOWN			= 2;
	public static final int LEVEL1_TASK_GROUP		= 3;
	public static final int LEVEL1_OBL_OWNER		= 4;
	public static final int LEVEL1_SCH_OWNER		= 5;
	
	public static final int LEVEL2_NUMBER			= 6;
	public static final int LEVEL2_DROPDOWN			= 7;
	public static final int LEVEL2_TASK_GROUP		= 8;
	public static final int LEVEL2_OBL_OWNER		= 9;
	public static final int LEVEL2_SCH_OWNER		= 10;
	
	public static final int LEVEL3_NUMBER			= 11;
	public static final int LEVEL3_DROPDOWN			= 12;
	public static final int LEVEL3_TASK_GROUP		= 13;
	public static final int LEVEL3_OBL_OWNER		= 14;
	public static final int LEVEL3_SCH_OWNER		= 15;
	
	public static final int LEVEL4_NUMBER			= 16;
	public static final int LEVEL4_DROPDOWN			= 17;
	public static final int LEVEL4_TASK_GROUP		= 18;
	public static final int LEVEL4_OBL_OWNER		= 19;
	public static final int LEVEL4_SCH_OWNER		= 20;
		
	// Total number of fields. DO NOT MODIFY UNLESS YOU KNOW WHAT YOU'RE DOING!!
	public static final int FIELD_COUNT				= 21;
	
	// The value is shifted a certain number of positions (bit number) to allow for storage within the persisted type.
	public static final int LEVEL1_NUMBER_SHIFT			=  1;
	/**
	 * Each level takes 15 bits, starting at 1, 16, 31 and 46: a ten-bit count, a two-bit unit code
	 * and three one-bit recipient flags. Each LEVELn shift is therefore the LEVEL1 shift plus 15
	 * times (n-1); for example LEVEL3_DROPDOWN_SHIFT = 11 + 30 = 41.
	 */
	public static final int LEVEL1_DROPDOWN_SHIFT		= 11;
	public static final int LEVEL1_TASK_GROUP_SHIFT		= 13;
	public static final int LEVEL1_OBL_OWNER_SHIFT		= 14;
	public static final int LEVEL1_SCH_OWNER_SHIFT		= 15;
	
	public static final int LEVEL2_NUMBER_SHIFT			= 16;
	public static final int LEVEL2_DROPDOWN_SHIFT		= 26;
	public static final int LEVEL2_TASK_GROUP_SHIFT		= 28;
	public static final int LEVEL2_OBL_OWNER_SHIFT		= 29;
	public static final int LEVEL2_SCH_OWNER_SHIFT		= 30;
	
	public static final int LEVEL3_NUMBER_SHIFT			= 31;
	public static final int LEVEL3_DROPDOWN_SHIFT		= 41;
	public static final int LEVEL3_TASK_GROUP_SHIFT		= 43;
	public static final int LEVEL3_OBL_OWNER_SHIFT		= 44;
	public static final int LEVEL3_SCH_OWNER_SHIFT		= 45;
	
	public static final int LEVEL4_NUMBER_SHIFT			= 46;
	public static final int LEVEL4_DROPDOWN_SHIFT		= 56;
	public static final int LEVEL4_TASK_GROUP_SHIFT		= 58;
	public static final int LEVEL4_OBL_OWNER_SHIFT		= 59;
	public static final int LEVEL4_SCH_OWNER_SHIFT		= 60;
	
	/**
	 * Bit 61 sits just above level 4's last flag at bit 60, so every field stays below the sign
	 * bit.
	 */
	public static final int IMMEDIATE_FLAG_SHIFT = 61;
	
	// Bit masks.
	public static final long NOTIFICATIONS_FROM_MASK 	= Long.parseLong("00000000000000000000000000000000000000000000000000000000000001", 2);
		
	/**
	 * Each mask covers the bits at its matching shift. The count field is ten bits wide and the
	 * unit field two, so counts 0 to 1023 and unit codes 0 to 3 decode back unchanged.
	 */
	public static final long LEVEL1_NUMBER_MASK 		= Long.parseLong("00000000000000000000000000000000000000000000000000011111111110", 2);
	public static final long LEVEL1_DROPDOWN_MASK 		= Long.parseLong("00000000000000000000000000000000000000000000000001100000000000", 2);
	public static final long LEVEL1_TASK_GROUP_MASK 	= Long.parseLong("00000000000000000000000000000000000000000000000010000000000000", 2);
	public static final long LEVEL1_OBL_OWNER_MASK 		= Long.parseLong("00000000000000000000000000000000000000000000000100000000000000", 2);
	public static final long LEVEL1_SCH_OWNER_MASK 		= Long.parseLong("00000000000000000000000000000000000000000000001000000000000000", 2);
	
	public static final long LEVEL2_NUMBER_MASK 		= Long.parseLong("00000000000000000000000000000000000011111111110000000000000000", 2);
	public static final long LEVEL2_DROPDOWN_MASK 		= Long.parseLong("00000000000000000000000000000000001100000000000000000000000000", 2);
	public static final long LEVEL2_TASK_GROUP_MASK 	= Long.parseLong("00000000000000000000000000000000010000000000000000000000000000", 2);
	public static final long LEVEL2_OBL_OWNER_MASK 		= Long.parseLong("00000000000000000000000000000000100000000000000000000000000000", 2);
	public static final long LEVEL2_SCH_OWNER_MASK 		= Long.parseLong("00000000000000000000000000000001000000000000000000000000000000", 2);
	
	public static final long LEVEL3_NUMBER_MASK 		= Long.parseLong("00000000000000000000011111111110000000000000000000000000000000", 2);
	public static final long LEVEL3_DROPDOWN_MASK 		= Long.parseLong("00000000000000000001100000000000000000000000000000000000000000", 2);
	public static final long LEVEL3_TASK_GROUP_MASK 	= Long.parseLong("00000000000000000010000000000000000000000000000000000000000000", 2);
	public static final long LEVEL3_OBL_OWNER_MASK 		= Long.parseLong("00000000000000000100000000000000000000000000000000000000000000", 2);
	public static final long LEVEL3_SCH_OWNER_MASK 		= Long.parseLong("00000000000000001000000000000000000000000000000000000000000000", 2);
	
	public static final long LEVEL4_NUMBER_MASK 		= Long.parseLong("00000011111111110000000000000000000000000000000000000000000000", 2);
	public static final long LEVEL4_DROPDOWN_MASK 		= Long.parseLong("00001100000000000000000000000000000000000000000000000000000000", 2);
	public static final long LEVEL4_TASK_GROUP_MASK 	= Long.parseLong("00010000000000000000000000000000000000000000000000000000000000", 2);
	public static final long LEVEL4_OBL_OWNER_MASK 		= Long.parseLong("00100000000000000000000000000000000000000000000000000000000000", 2);
	public static final long LEVEL4_SCH_OWNER_MASK 		= Long.parseLong("01000000000000000000000000000000000000000000000000000000000000", 2);
	
	/**
	 * Covers a level's three flag bits together. Shifting right by that level's task-group shift
	 * gives 0 to 7, where task group adds 1, obligation owner 2 and schedule owner 4.
	 */
	public static final long LEVEL1_EMAIL_MASK 			= Long.parseLong("00000000000000000000000000000000000000000000001110000000000000", 2);
	public static final long LEVEL2_EMAIL_MASK 			= Long.parseLong("00000000000000000000000000000001110000000000000000000000000000", 2);
	public static final long LEVEL3_EMAIL_MASK 			= Long.parseLong("00000000000000001110000000000000000000000000000000000000000000", 2);
	public static final long LEVEL4_EMAIL_MASK 			= Long.parseLong("01110000000000000000000000000000000000000000000000000000000000", 2);
	
	public static final long IMMEDIATE_FLAG_MASK 		= Long.parseLong("10000000000000000000000000000000000000000000000000000000000000", 2);
	
	/**
	 * These values match the weights of the three flag bits, so an email level is the sum of the
	 * flags set; 0 means no flag is set.
	 */
	public static final long EMAIL_LEVEL_TASK_USER 	= 0;
	public static final long EMAIL_LEVEL_TASK_GROUP = 1;
	public static final long EMAIL_LEVEL_OBL_OWNER 	= 2;
	public static final long EMAIL_LEVEL_SCH_OWNER 	= 4;
	
	/**
	 * Returns a boolean indicating whether this tenancy allows granular time escalation (with minutes, hours and days
	 * for each escalation).  If N (default) then minutes and hours are converted to days.
	 * 
	 * @param tid					the tenancy ID
	 * @return						true if granularity set at this level, otherwise false
	 */
	public static boolean isTimeAllowed(int tid) {
		// Stays false unless the lookup succeeds.
		boolean timeAllowed = false;
		try {
			// Only an exact "Y" enables time granularity; any other value, including the "N"
			// fallback, leaves it off.
			timeAllowed = VRMUtility.getPropertyValue(tid, "WF_ALLOW_TIME", 
					"/config/VRSLocal.properties", "N").equals("Y");
		}
		catch (Exception exception) {
			// A failed lookup is only logged, so the tenancy falls back to whole-day escalation.
			logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Unable to determine configuration setting for "
					+ "WF_ALLOW_TIME");
		}
		return timeAllowed;
	}
	
	/**
	 * Gets an encoded long integer for the specified escalation rules.
	 * 
	 * @param rules					the string version  of the rules
	 * @return						the encoded long integer (stored within a Long)
	 */
	public static long getEscalationRulesNumber(String rules) {
		// Null or blank input encodes as 0, which the decoders treat as no rules: an empty string,
		// or one-day defaults.
		long encodedRules = 0;
		if (rules != null && rules.trim().length() > 0) {
			// StringTokenizer never returns empty tokens, so every field must be a non-empty
			// number for later values to land in the right positions.
			StringTokenizer tokenizer = new StringTokenizer(rules, "~");
			int tokenNumber = 0;
			int tokenCount = tokenizer.countTokens();
			
			// A count mismatch only warns. Missing trailing fields stay 0, and tokens past
			// position 20 match no branch and are dropped.
			if (tokenCount != FIELD_COUNT) {
				logManager.warn("Expected " + FIELD_COUNT + " tokens. Actual = " + tokenCount + " Rules = [" + rules + "]");
			}
			
			while (tokenizer.hasMoreTokens()) {
				String ruleItem = tokenizer.nextToken();
				long rulesNum = 0;
				
				try {
					// An unparsable token is treated as 0 but still takes up its position.
					rulesNum = Integer.parseInt(ruleItem);
				}
				catch (Exception ex) {
					logManager.warn("Invalid number in escalation rules [" + ruleItem + "]. Rules = " + " Rules = [" + rules + "]");
				}
				
				// The first token is a code: 1 sets bit 0, 2 sets bit 61, 3 sets both, and any
				// other value sets neither. Plain assignment is safe here because nothing has been
				// added yet.
				if (tokenNumber == 0) {
					if (ruleItem.equals("1") || ruleItem.equals("3")) {
						encodedRules = 1;
					}
					if (ruleItem.equals("2") || ruleItem.equals("3")) {
						encodedRules += (long) 1 << IMMEDIATE_FLAG_SHIFT;
					}
					
				}
				else if (tokenNumber == 1) {
					// Example: "1~30~1~0~1~0~..." with all later fields 0 gives 1 + (30<<1) +
					// (1<<11) + (1<<14) = 1 + 60 + 2048 + 16384 = 18493.
					encodedRules += (long) rulesNum << LEVEL1_NUMBER_SHIFT;
					
				}
				else if (tokenNumber == 2) {
					encodedRules += (long) rulesNum << LEVEL1_DROPDOWN_SHIFT;
					
				}
				
				else if (tokenNumber == 3) {
					encodedRules += (long) rulesNum << LEVEL1_TASK_GROUP_SHIFT;
					
				}
				else if (tokenNumber == 4) {
					encodedRules += (long) rulesNum << LEVEL1_OBL_OWNER_SHIFT;
					
				}
				else if (tokenNumber == 5) {
					encodedRules += (long) rulesNum << LEVEL1_SCH_OWNER_SHIFT;
					
				}
				else if (tokenNumber == 6) {
					encodedRules += (long) rulesNum << LEVEL2_NUMBER_SHIFT;
					
				}
				else if (tokenNumber == 7) {
					encodedRules += (long) rulesNum << LEVEL2_DROPDOWN_SHIFT;
					
				}
				else if (tokenNumber == 8) {
					encodedRules += (long) rulesNum << LEVEL2_TASK_GROUP_SHIFT;
					
				}
				else if (tokenNumber == 9) {
					encodedRules += (long) rulesNum << LEVEL2_OBL_OWNER_SHIFT;
					
				}
				else if (tokenNumber == 10) {
					encodedRules += (long) rulesNum << LEVEL2_SCH_OWNER_SHIFT;
					
				}
				else if (tokenNumber == 11) {
					encodedRules += (long) rulesNum << LEVEL3_NUMBER_SHIFT;
					
				}
				else if (tokenNumber == 12) {
					encodedRules += (long) rulesNum << LEVEL3_DROPDOWN_SHIFT;
					
				}
				else if (tokenNumber == 13) {
					encodedRules += (long) rulesNum << LEVEL3_TASK_GROUP_SHIFT;
					
				}
				else if (tokenNumber == 14) {
					encodedRules += (long) rulesNum << LEVEL3_OBL_OWNER_SHIFT;
					
				}
				else if (tokenNumber == 15) {
					encodedRules += (long) rulesNum << LEVEL3_SCH_OWNER_SHIFT;
					
				}
				else if (tokenNumber == 16) {
					encodedRules += (long) rulesNum << LEVEL4_NUMBER_SHIFT;
					
				}
				else if (tokenNumber == 17) {
					encodedRules += (long) rulesNum << LEVEL4_DROPDOWN_SHIFT;
					
				}
				else if (tokenNumber == 18) {
					encodedRules += (long) rulesNum << LEVEL4_TASK_GROUP_SHIFT;
					
				}
				else if (tokenNumber == 19) {
					encodedRules += (long) rulesNum << LEVEL4_OBL_OWNER_SHIFT;
					
				}
				else if (tokenNumber == 20) {
					encodedRules += (long) rulesNum << LEVEL4_SCH_OWNER_SHIFT;
					
				}
				
				// Counts every token, including unparsable ones, so positions follow the token
				// order.
				tokenNumber++;
			}
		}
		
		return encodedRules;
	}

	/**
	 * Returns a string representation of the rules as specified passed as a parameter.  This is for 
	 * GUI layer use.
	 * 
	 * @param tid					the ID of the tenancy for which this call is made
	 * @param encodedRules			this long integer comprises a string of 1's and 0's that represent
	 * 									the various rules as encoded by the server.
	 * @return	An empty string if no rules are encoded, otherwise 21 values separated by [~].
	 * 				The order of the values is vital to a successful decoding on the server side.
	 * 				The format is as follows:-
	 * 
	 * 				<pre>
	 * 				(1)	Notifications from:	Neither		= 0,
	 * 										End date	= 1,
	 * 										Immediate	= 2,
	 * 										Both		= 3
	 * 
	 * 				(2)	Escalation Level 1, number of minutes, hours or days
	 * 				(3)	Escalation Level 1, minutes = 1, hours = 2, days = 3 (0 = none)
	 * 
	 * 				(4)(5)(6) Escalation Level 1 flags for task group, obl owner and sched owner (0 or 1)
	 * 
	 * 				(7)-(11), (12)-(16), (17)-(21)	Escalation levels 2, 3 and 4 follow the same format
	 * 				</pre>
	 */
	public static String getEscalationRulesString(int tid, long encodedRules) {
		// Reads the tenancy setting on every call.
		return getEscalationRulesString(encodedRules, isTimeAllowed(tid));
	}
	
	/**
	 * Inverse of getEscalationRulesNumber. For 18493 with time allowed, the result is
	 * "1~30~1~0~1~0~" followed by fifteen zero fields. Without time allowed, level 1 becomes
	 * "1~3~" instead of "30~1~".
	 */
	public static String getEscalationRulesString(long encodedRules, boolean timeAllowed) {
		StringBuilder rules = new StringBuilder();
		
		// A zero or negative value yields an empty string rather than 21 fields.
		if (encodedRules > 0) {			
			long notificationsFrom = encodedRules & NOTIFICATIONS_FROM_MASK;
			long notificationsImmediateFrom = (encodedRules & IMMEDIATE_FLAG_MASK) >>> IMMEDIATE_FLAG_SHIFT;
			
			// Rebuilds the first token's 0 to 3 code: bit 0 adds 1 and the immediate bit adds 2.
			notificationsFrom += notificationsImmediateFrom == 0 ? 0 : 2;
			
			rules.append(notificationsFrom + "~");
			
			// The helper emits the count and unit with their own trailing separators, so only the
			// three flags are appended here.
			rules.append(getEscalationRulesDropDown(encodedRules, LEVEL1_NUMBER_MASK, LEVEL1_NUMBER_SHIFT, 
					LEVEL1_DROPDOWN_MASK, LEVEL1_DROPDOWN_SHIFT, timeAllowed));
			rules.append(((encodedRules & LEVEL1_TASK_GROUP_MASK) >>> LEVEL1_TASK_GROUP_SHIFT) + "~");
			rules.append(((encodedRules & LEVEL1_OBL_OWNER_MASK) >>> LEVEL1_OBL_OWNER_SHIFT) + "~");
			rules.append(((encodedRules & LEVEL1_SCH_OWNER_MASK) >>> LEVEL1_SCH_OWNER_SHIFT) + "~");
			
			rules.append(getEscalationRulesDropDown(encodedRules, LEVEL2_NUMBER_MASK, LEVEL2_NUMBER_SHIFT, 
					LEVEL2_DROPDOWN_MASK, LEVEL2_DROPDOWN_SHIFT, timeAllowed));
			rules.append(((encodedRules & LEVEL2_TASK_GROUP_MASK) >>> LEVEL2_TASK_GROUP_SHIFT) + "~");
			rules.append(((encodedRules & LEVEL2_OBL_OWNER_MASK) >>> LEVEL2_OBL_OWNER_SHIFT) + "~");
			rules.append(((encodedRules & LEVEL2_SCH_OWNER_MASK) >>> LEVEL2_SCH_OWNER_SHIFT) + "~");
			
			rules.append(getEscalationRulesDropDown(encodedRules, LEVEL3_NUMBER_MASK, LEVEL3_NUMBER_SHIFT, 
					LEVEL3_DROPDOWN_MASK, LEVEL3_DROPDOWN_SHIFT, timeAllowed));
			rules.append(((encodedRules & LEVEL3_TASK_GROUP_MASK) >>> LEVEL3_TASK_GROUP_SHIFT) + "~");
			rules.append(((encodedRules & LEVEL3_OBL_OWNER_MASK) >>> LEVEL3_OBL_OWNER_SHIFT) + "~");
			rules.append(((encodedRules & LEVEL3_SCH_OWNER_MASK) >>> LEVEL3_SCH_OWNER_SHIFT) + "~");
			
			rules.append(getEscalationRulesDropDown(encodedRules, LEVEL4_NUMBER_MASK, LEVEL4_NUMBER_SHIFT, 
					LEVEL4_DROPDOWN_MASK, LEVEL4_DROPDOWN_SHIFT, timeAllowed));
			rules.append(((encodedRules & LEVEL4_TASK_GROUP_MASK) >>> LEVEL4_TASK_GROUP_SHIFT) + "~");
			rules.append(((encodedRules & LEVEL4_OBL_OWNER_MASK) >>> LEVEL4_OBL_OWNER_SHIFT) + "~");
			// The last field has no trailing "~", giving 21 values separated by 20 separators.
			rules.append((encodedRules & LEVEL4_SCH_OWNER_MASK) >>> LEVEL4_SCH_OWNER_SHIFT);		
		}
		
		return rules.toString();
	}
	
	public static boolean isNotificationsFromEndDate(long encodedRules) {
		// Reads bit 0, set when the first token was 1 or 3.
		return (encodedRules & NOTIFICATIONS_FROM_MASK) == 1;
	}
	
	public static boolean isNotificationsImmediate(long encodedRules) {
		// Bit 61 is below the sign bit, so a set flag always gives a positive result.
		return (encodedRules & IMMEDIATE_FLAG_MASK) > 0;
	}
	
	public static WFEscalationRules getEscalationRules(int tid, long encodedRules) {
		return getEscalationRules(encodedRules, isTimeAllowed(tid));
	}
	
	public static WFEscalationRules getEscalationRules(long encodedRules, boolean timeAllowed) {
		// Defaults used when no rules are encoded.
		boolean notificationsFrom 	= false;
		// These defaults apply only when encodedRules is exactly 0.
		boolean notificationsImmediate = false;
		
		// By default every level waits one day, and the four levels email with levels 0, 1, 2 and
		// 4 in turn.
		int level1EmailLevel 		= 0;
		long level1Milliseconds 	= ONE_DAY;
		int level2EmailLevel 		= 1;
		long level2Milliseconds 	= ONE_DAY;
		int level3EmailLevel 		= 2;
		long level3Milliseconds 	= ONE_DAY;
		int level4EmailLevel 		= 4;
		long level4Milliseconds 	= ONE_DAY;
		
		// Any non-zero value replaces every default, so fields left at 0 decode to 0 milliseconds
		// and email level 0.
		if (encodedRules != DEFAULT_RULES) {
			notificationsFrom = (encodedRules & NOTIFICATIONS_FROM_MASK) == 1;
			notificationsImmediate = (encodedRules & IMMEDIATE_FLAG_MASK) > 0;
			
			// Example: obligation-owner and schedule-owner flags set on level 1 give bits 14 and
			// 15, which decode to 2 + 4 = 6.
			level1EmailLevel = (int) ((encodedRules & LEVEL1_EMAIL_MASK) >>> LEVEL1_TASK_GROUP_SHIFT);
			// The same normalisation as the string decoder is applied, so the milliseconds match
			// what getEscalationRulesString shows.
			level1Milliseconds = getLevelMillisecs(encodedRules, LEVEL1_NUMBER_MASK, LEVEL1_NUMBER_SHIFT, 
					LEVEL1_DROPDOWN_MASK, LEVEL1_DROPDOWN_SHIFT, timeAllowed);
			
			level2EmailLevel = (int) ((encodedRules & LEVEL2_EMAIL_MASK) >>> LEVEL2_TASK_GROUP_SHIFT);
			level2Milliseconds = getLevelMillisecs(encodedRules, LEVEL2_NUMBER_MASK, LEVEL2_NUMBER_SHIFT, 
					LEVEL2_DROPDOWN_MASK, LEVEL2_DROPDOWN_SHIFT, timeAllowed);
			
			level3EmailLevel = (int) ((encodedRules & LEVEL3_EMAIL_MASK) >>> LEVEL3_TASK_GROUP_SHIFT);
			level3Milliseconds = getLevelMillisecs(encodedRules, LEVEL3_NUMBER_MASK, LEVEL3_NUMBER_SHIFT, 
					LEVEL3_DROPDOWN_MASK, LEVEL3_DROPDOWN_SHIFT, timeAllowed);
			
			level4EmailLevel = (int) ((encodedRules & LEVEL4_EMAIL_MASK) >>> LEVEL4_TASK_GROUP_SHIFT);
			level4Milliseconds = getLevelMillisecs(encodedRules, LEVEL4_NUMBER_MASK, LEVEL4_NUMBER_SHIFT, 
					LEVEL4_DROPDOWN_MASK, LEVEL4_DROPDOWN_SHIFT, timeAllowed);
			
			
		}
		
		WFEscalationRules rules = new WFEscalationRules(notificationsFrom, notificationsImmediate, 
				level1Milliseconds, level1EmailLevel, level2Milliseconds, level2EmailLevel, 
				level3Milliseconds, level3EmailLevel, level4Milliseconds, level4EmailLevel);
		
		return rules;
	}
	
	/**
	 * Extracts one level's count and unit code and, when time granularity is off, converts minute
	 * and hour units to days before computing milliseconds.
	 */
	private static long getLevelMillisecs(long encodedRules, long mask1, int shift1, long mask2, int shift2, 
			boolean timeAllowed) {
		long num = (encodedRules & mask1) >>> shift1;
		long unit = (encodedRules & mask2) >>> shift2;
		
		if (!timeAllowed) {
			// Unit codes 0 and 3 pass through untouched; only minutes (1) and hours (2) are
			// converted.
			if ((unit == Integer.parseInt("1")) ||  (unit == Integer.parseInt("2"))) {
				// A zero count becomes unit 0, which gives 0 milliseconds instead of a one-day
				// minimum.
				if (num == 0) {
					unit = Integer.parseInt("0");
				}
				else {
					if (unit == Integer.parseInt("1")) {	// Minute granularity not allowed, therefore scale up to days
														// if less than a day, escalate for a minimum of one day
						num = 1;
					}
					else if (unit == Integer.parseInt("2")) {
						// Integer division rounds down with a floor of one day: 50 hours becomes 2
						// days and 10 hours becomes 1 day.
						num = num / 24;
						if (num == 0) {
							num = 1;
						}
					}
					unit = Integer.parseInt("3");
				}
			}
		}
		
		// With time allowed, 36 hours gives 36 * 3600000 = 129600000 ms; without it, 36 / 24 = 1
		// day = 86400000 ms.
		return getLevelMillisecs(unit, num);
	}
	
	/**
	 * Maps a unit code of 1, 2 or 3 to minutes, hours or days. Code 0, or any other code, gives 0.
	 */
	public static long getLevelMillisecs(long levelUnit, long levelNumber) {
		long milliseconds = 0;

		if (levelUnit == Integer.parseInt("1")) {
			// levelNumber is a long, so the product is computed in long; 1023 days is 88387200000
			// ms, which is beyond the int range.
			milliseconds = levelNumber * ONE_MINUTE;
		}
		else if (levelUnit == Integer.parseInt("2")) {
			milliseconds = levelNumber * ONE_HOUR;
		}
		else if (levelUnit == Integer.parseInt("3")) {
			milliseconds = levelNumber * ONE_DAY;
		}
		else if (levelUnit == Integer.parseInt("0")) {
			milliseconds = 0;
		}
		
		return milliseconds;
	}
	
	/**
	 * Builds the string form of one level's count and unit with the same day normalisation as the
	 * private getLevelMillisecs. Both must stay in step so the text and the milliseconds agree.
	 */
	private static String getEscalationRulesDropDown(long encodedRules,
			long mask1, int shift1, long mask2, int shift2, boolean timeAllowed) {
		long num = (encodedRules & mask1) >>> shift1;
		String dropdown = Long.toString((encodedRules & mask2) >>> shift2);
		
		if (!timeAllowed) {
			if (dropdown.equals("1") || dropdown.equals("2")) {
				if (num == 0) {
					dropdown = "0";
				}
				else {
					if (dropdown.equals("1")) {	// Minute granularity not allowed, therefore scale up to days
														// if less than a day, escalate for a minimum of one day
						num = 1;
					}
					else if (dropdown.equals("2")) {
						// Same rounding as in getLevelMillisecs: 50 hours becomes count 2 with
						// unit "3".
						num = num / 24;
						if (num == 0) {
							num = 1;
						}
					}
					dropdown = "3";
				}
			}
		}
		
		// Returns "count~unit~"; for example, 30 minutes without time granularity becomes "1~3~".
		return num + "~" + dropdown + "~";
	}

}
