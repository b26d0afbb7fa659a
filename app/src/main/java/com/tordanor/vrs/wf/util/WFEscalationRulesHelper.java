/*
 * Packs a workflow's escalation rules (a notification-origin option, an immediate flag, and four
 * escalation levels, each with a delay count, a time unit and three recipient flags) into one
 * long, and unpacks that long again. getEscalationRulesNumber turns a 21-token "~" string into the
 * long; getEscalationRulesString turns it back into the string, and getEscalationRules expands it
 * into a WFEscalationRules with millisecond delays and recipient bitsets. An encoded value of 0
 * means "use defaults", and the notification options then come from the
 * WF_ESCALATION_NOTIFICATIONS_DEFAULT property. When the WF_ALLOW_TIME property is not "Y", minute
 * and hour units are rounded up to whole days on decoding.
 */
package com.tordanor.vrs.wf.util;

import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;

import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless static helpers; the only shared state is the logger, and each property-dependent call
 * reads configuration again.
 */
public class WFEscalationRulesHelper {

    private static Log logManager =
				LogFactory.getLog(WFEscalationRulesHelper.class);

	/**
	 * Millisecond durations used to turn a level's count and unit into a delay; ONE_DAY
	 * (86,400,000) still fits in an int.
	 */
	public static final int ONE_SECOND = 1000;
	public static final int ONE_MINUTE = 60000;
	public static final int ONE_HOUR = 3600000;
	public static final int ONE_DAY = 86400000;
	
	/**
	 * Encoded value meaning "no explicit rules"; an all-zero token string also encodes to 0, so it
	 * decodes as defaults rather than as zero delays.
	 */
	public static final long DEFAULT_RULES = 0L;
	
	/**
	 * Token positions in the "~" string: position 0 is the notification option, then five tokens
	 * per level (count, unit, task group, obligation owner, schedule owner), 21 in all.
	 */
	public static final int NOTIFICATIONS_FROM = 0;
	public static final int LEVEL1_NUMBER = 1;
	public static final int LEVEL1_DROPDOWN = 2;
	public static final int LEVEL1_TASK_GROUP = 3;
	public static final int LEVEL1_OBL_OWNER = 4;
	public static final int LEVEL1_SCH_OWNER = 5;
	public static final int LEVEL2_NUMBER = 6;
	public static final int LEVEL2_DROPDOWN = 7;
	public static final int LEVEL2_TASK_GROUP = 8;
	public static final int LEVEL2_OBL_OWNER = 9;
	public static final int LEVEL2_SCH_OWNER = 10;
	public static final int LEVEL3_NUMBER = 11;
	public static final int LEVEL3_DROPDOWN = 12;
	public static final int LEVEL3_TASK_GROUP = 13;
	public static final int LEVEL3_OBL_OWNER = 14;
	public static final int LEVEL3_SCH_OWNER = 15;
	public static final int LEVEL4_NUMBER = 16;
	public static final int LEVEL4_DROPDOWN = 17;
	public static final int LEVEL4_TASK_GROUP = 18;
	public static final int LEVEL4_OBL_OWNER = 19;
	public static final int LEVEL4_SCH_OWNER = 20;
	public static final int FIELD_COUNT = 21;
	
	/**
	 * Bit offsets of each field in the long: bit 0 is the origin flag, each level takes 15 bits
	 * (10-bit count, 2-bit unit, three 1-bit flags), and bit 61 is the immediate flag, so a valid
	 * encoding is always positive.
	 */
	public static final int LEVEL1_NUMBER_SHIFT = 1;
	public static final int LEVEL1_DROPDOWN_SHIFT = 11;
	public static final int LEVEL1_TASK_GROUP_SHIFT = 13;
	public static final int LEVEL1_OBL_OWNER_SHIFT = 14;
	public static final int LEVEL1_SCH_OWNER_SHIFT = 15;
	public static final int LEVEL2_NUMBER_SHIFT = 16;
	public static final int LEVEL2_DROPDOWN_SHIFT = 26;
	public static final int LEVEL2_TASK_GROUP_SHIFT = 28;
	public static final int LEVEL2_OBL_OWNER_SHIFT = 29;
	public static final int LEVEL2_SCH_OWNER_SHIFT = 30;
	public static final int LEVEL3_NUMBER_SHIFT = 31;
	public static final int LEVEL3_DROPDOWN_SHIFT = 41;
	public static final int LEVEL3_TASK_GROUP_SHIFT = 43;
	public static final int LEVEL3_OBL_OWNER_SHIFT = 44;
	public static final int LEVEL3_SCH_OWNER_SHIFT = 45;
	public static final int LEVEL4_NUMBER_SHIFT = 46;
	public static final int LEVEL4_DROPDOWN_SHIFT = 56;
	public static final int LEVEL4_TASK_GROUP_SHIFT = 58;
	public static final int LEVEL4_OBL_OWNER_SHIFT = 59;
	public static final int LEVEL4_SCH_OWNER_SHIFT = 60;
	public static final int IMMEDIATE_FLAG_SHIFT= 61;	
	
	// Notifications from
	public static final long NOTIFICATIONS_FROM_MASK = 
			Long.parseLong("00000000000000000000000000000000000000000000000000000000000001",2);
	// Notification levels
	public static final long LEVEL1_NUMBER_MASK = 
			Long.parseLong("00000000000000000000000000000000000000000000000000011111111110",2);
	/**
	 * The masks below select the same bit ranges that the matching *_SHIFT constants start; a mask
	 * and its shift must change together.
	 */
	public static final long LEVEL1_DROPDOWN_MASK = 
			Long.parseLong("00000000000000000000000000000000000000000000000001100000000000",2);
	public static final long LEVEL1_TASK_GROUP_MASK = 
			Long.parseLong("00000000000000000000000000000000000000000000000010000000000000",2);
	public static final long LEVEL1_OBL_OWNER_MASK = 
			Long.parseLong("00000000000000000000000000000000000000000000000100000000000000",2);
	public static final long LEVEL1_SCH_OWNER_MASK = 
			Long.parseLong("00000000000000000000000000000000000000000000001000000000000000",2);
	public static final long LEVEL2_NUMBER_MASK = 
			Long.parseLong("00000000000000000000000000000000000011111111110000000000000000",2);
	public static final long LEVEL2_DROPDOWN_MASK = 
			Long.parseLong("00000000000000000000000000000000001100000000000000000000000000",2);
	public static final long LEVEL2_TASK_GROUP_MASK = 
			Long.parseLong("00000000000000000000000000000000010000000000000000000000000000",2);
	public static final long LEVEL2_OBL_OWNER_MASK = 
			Long.parseLong("00000000000000000000000000000000100000000000000000000000000000",2);
	public static final long LEVEL2_SCH_OWNER_MASK = 
			Long.parseLong("00000000000000000000000000000001000000000000000000000000000000",2);
	public static final long LEVEL3_NUMBER_MASK = 
			Long.parseLong("00000000000000000000011111111110000000000000000000000000000000",2);
	public static final long LEVEL3_DROPDOWN_MASK = 
			Long.parseLong("00000000000000000001100000000000000000000000000000000000000000",2);
	public static final long LEVEL3_TASK_GROUP_MASK = 
			Long.parseLong("00000000000000000010000000000000000000000000000000000000000000",2);
	public static final long LEVEL3_OBL_OWNER_MASK = 
			Long.parseLong("00000000000000000100000000000000000000000000000000000000000000",2);
	public static final long LEVEL3_SCH_OWNER_MASK = 
			Long.parseLong("00000000000000001000000000000000000000000000000000000000000000",2);
	public static final long LEVEL4_NUMBER_MASK = 
			Long.parseLong("00000011111111110000000000000000000000000000000000000000000000",2);
	public static final long LEVEL4_DROPDOWN_MASK = 
			Long.parseLong("00001100000000000000000000000000000000000000000000000000000000",2);
	public static final long LEVEL4_TASK_GROUP_MASK = 
			Long.parseLong("00010000000000000000000000000000000000000000000000000000000000",2);
	public static final long LEVEL4_OBL_OWNER_MASK = 
			Long.parseLong("00100000000000000000000000000000000000000000000000000000000000",2);
	public static final long LEVEL4_SCH_OWNER_MASK = 
			Long.parseLong("01000000000000000000000000000000000000000000000000000000000000",2);
	
	/**
	 * Covers a level's three recipient flags at once, so shifting by that level's task-group
	 * offset yields a 0-7 bitset built from the EMAIL_LEVEL_* values.
	 */
	public static final long LEVEL1_EMAIL_MASK = 
			Long.parseLong("00000000000000000000000000000000000000000000001110000000000000",2);
	public static final long LEVEL2_EMAIL_MASK = 
			Long.parseLong("00000000000000000000000000000001110000000000000000000000000000",2);
	public static final long LEVEL3_EMAIL_MASK = 
			Long.parseLong("00000000000000001110000000000000000000000000000000000000000000",2);
	public static final long LEVEL4_EMAIL_MASK = 
			Long.parseLong("01110000000000000000000000000000000000000000000000000000000000",2);

	/**
	 * Bit 61, the immediate flag, carried in token 0 as the "2" part of the values 2 and 3.
	 */
	public static final long IMMEDIATE_FLAG_MASK = 
			Long.parseLong("10000000000000000000000000000000000000000000000000000000000000",2);

	/**
	 * Recipient bit values within a level's 3-bit email field; 0 means none of the three flags is
	 * set, e.g. task group plus schedule owner gives 1 + 4 = 5.
	 */
	public static final long EMAIL_LEVEL_TASK_USER = 0;
	public static final long EMAIL_LEVEL_TASK_GROUP = 1;
	public static final long EMAIL_LEVEL_OBL_OWNER = 2;
	public static final long EMAIL_LEVEL_SCH_OWNER = 4;
	
	public WFEscalationRulesHelper() {
		super();
	}
	
    /**
     * Only an exact "Y" enables minute and hour units; the lookup default "N" and any exception
     * both give false.
     */
    public static boolean isTimeAllowed (int tid) {
   	 boolean timeAllowed = false;
   	 try {
			timeAllowed = VRMUtility.getPropertyValue( tid, 
					 "WF_ALLOW_TIME", "/config/VRSLocal.properties",
					 "N").equals("Y");
		} catch (Exception exception) {
			logManager.warn( VRMUtility.getTenancyPrefix( tid) +
					"Unable to determine configuration setting for " +
					"WF_ALLOW_TIME");
		}
    	return timeAllowed;
    }
    
    /**
     * Accepts "0" to "3" with the same meaning as token 0 of a rules string (1 = origin bit, 2 =
     * immediate, 3 = both); any other value is replaced by "0" and logged, and if the lookup
     * throws, the preset "0" is returned.
     */
    public static String getEscalationNotificationsDefault(int tid) {
		String escalationNotificationsDefault = "0";
	   	 try {
	   		escalationNotificationsDefault = FilePropertyManager.getProperty(tid,
	   				"WF_ESCALATION_NOTIFICATIONS_DEFAULT", "/config/VRSLocal.properties");

				if( !(escalationNotificationsDefault.equals( "0") ||
						escalationNotificationsDefault.equals( "2") ||
						escalationNotificationsDefault.equals( "1") ||
						escalationNotificationsDefault.equals( "3"))) {
					escalationNotificationsDefault = "0";
					logManager.warn( VRMUtility.getTenancyPrefix( tid) +
							" Invalid configuration setting for " +
							"WF_ESCALATION_NOTIFICATIONS_DEFAULT" +
							" defaulting to " + escalationNotificationsDefault + ".");
				}
			} catch (Exception ex) {
				logManager.warn( VRMUtility.getTenancyPrefix( tid) +
						" Unable to determine configuration setting for " +
						"WF_ESCALATION_NOTIFICATIONS_DEFAULT" +
						" defaulting to " + escalationNotificationsDefault + ".");				
			}
	   	 return escalationNotificationsDefault;
    }  
    /**
     * Fields are combined by addition, not masking, so each token must fit its width (count
     * 0-1023, unit 0-3, flags 0 or 1) or it spills into the next field.
     */
    public static long getEscalationRulesNumber(String rules) {
    	long encodedRules = 0;
    	// Null or blank input encodes to 0, which callers then treat as default rules.
    	if (rules != null && rules.trim().length() > 0) {
	    	// StringTokenizer skips empty tokens, so "a~~b" yields two tokens and shifts every
	    	// later field left by one position.
	    	StringTokenizer tokenizer = new StringTokenizer(rules, "~");
	    	int tokenNumber = 0;
	    	// A wrong token count is only logged; missing trailing tokens stay 0 and tokens past
	    	// index 20 are ignored.
	    	int tokenCount = tokenizer.countTokens();
			if (tokenCount != FIELD_COUNT) {
				logManager.warn("Expected " + FIELD_COUNT + " tokens. Actual = " + 
	    				tokenCount + " Rules = [" + rules + "]");
			}
			while (tokenizer.hasMoreTokens()) {
				String ruleItem = tokenizer.nextToken();
				long rulesNum = 0;
				try {
					// An unparsable token leaves rulesNum at 0 after the warning, so that field
					// encodes as 0.
					rulesNum = Integer.parseInt(ruleItem);
				} catch (Exception ex) {
					logManager.warn("Invalid number in escalation rules [" +
							ruleItem + "]. Rules = " + " Rules = [" + rules + "]");
				}
				// Token 0 is matched as text, not via rulesNum: "1" or "3" sets bit 0 and "2" or
				// "3" adds bit 61, while "0" or anything else sets neither.
				if (tokenNumber == 0) {
                   if (ruleItem.equals("1") || ruleItem.equals("3")){
                   	encodedRules = NOTIFICATIONS_FROM_MASK;
                       }
                   if (ruleItem.equals("2") || ruleItem.equals("3")){                
                   	encodedRules = encodedRules + IMMEDIATE_FLAG_MASK;
                     }
    			}
				else if (tokenNumber == 1)
					encodedRules = encodedRules + (rulesNum << LEVEL1_NUMBER_SHIFT);
				else if (tokenNumber == 2)
					encodedRules = encodedRules + (rulesNum << LEVEL1_DROPDOWN_SHIFT);
				else if (tokenNumber == 3)
					encodedRules = encodedRules + (rulesNum << LEVEL1_TASK_GROUP_SHIFT);
				else if (tokenNumber == 4)
					encodedRules = encodedRules + (rulesNum << LEVEL1_OBL_OWNER_SHIFT);
				else if (tokenNumber == 5)
					encodedRules = encodedRules + (rulesNum << LEVEL1_SCH_OWNER_SHIFT);
				else if (tokenNumber == 6)
					encodedRules = encodedRules + (rulesNum << LEVEL2_NUMBER_SHIFT);
				else if (tokenNumber == 7)
					encodedRules = encodedRules + (rulesNum << LEVEL2_DROPDOWN_SHIFT);
				else if (tokenNumber == 8)
					encodedRules = encodedRules + (rulesNum << LEVEL2_TASK_GROUP_SHIFT);
				else if (tokenNumber == 9)
					encodedRules = encodedRules + (rulesNum << LEVEL2_OBL_OWNER_SHIFT);
				else if (tokenNumber == 10)
					encodedRules = encodedRules + (rulesNum << LEVEL2_SCH_OWNER_SHIFT);
				else if (tokenNumber == 11)
					encodedRules = encodedRules + (rulesNum << LEVEL3_NUMBER_SHIFT);
				else if (tokenNumber == 12)
					encodedRules = encodedRules + (rulesNum << LEVEL3_DROPDOWN_SHIFT);
				else if (tokenNumber == 13)
					encodedRules = encodedRules + (rulesNum << LEVEL3_TASK_GROUP_SHIFT);
				else if (tokenNumber == 14)
					encodedRules = encodedRules + (rulesNum << LEVEL3_OBL_OWNER_SHIFT);
				else if (tokenNumber == 15)
					encodedRules = encodedRules + (rulesNum << LEVEL3_SCH_OWNER_SHIFT);
				else if (tokenNumber == 16)
					encodedRules = encodedRules + (rulesNum << LEVEL4_NUMBER_SHIFT);
				else if (tokenNumber == 17)
					encodedRules = encodedRules + (rulesNum << LEVEL4_DROPDOWN_SHIFT);
				else if (tokenNumber == 18)
					encodedRules = encodedRules + (rulesNum << LEVEL4_TASK_GROUP_SHIFT);
				else if (tokenNumber == 19)
					encodedRules = encodedRules + (rulesNum << LEVEL4_OBL_OWNER_SHIFT);
				else if (tokenNumber == 20)
					encodedRules = encodedRules + (rulesNum << LEVEL4_SCH_OWNER_SHIFT);
				// Example: "1~5~2~1~0~0" followed by fifteen "0" tokens gives 1 + (5 << 1) + (2 <<
				// 11) + (1 << 13) = 1 + 10 + 4096 + 8192 = 12299.
				tokenNumber++;
			}
    	}
		return encodedRules;
    }

    /**
     * Convenience overload that reads WF_ALLOW_TIME for the tenant before decoding.
     */
    public static String getEscalationRulesString(int tid, long encodedRules) {
    	return getEscalationRulesString(encodedRules, isTimeAllowed(tid));
    }

    /**
     * Inverse of getEscalationRulesNumber: it produces the 21 tokens in the same order, with no
     * trailing "~" after the last.
     */
    public static String getEscalationRulesString(long encodedRules, boolean timeAllowed) {
    	StringBuilder rules = new StringBuilder(); 
    	// Zero (and any negative value) yields an empty string rather than a string of zero
    	// tokens.
    	if (encodedRules > 0) {
    		long notificationsFrom = (encodedRules & NOTIFICATIONS_FROM_MASK);
    	    // Token 0 is rebuilt as origin bit + 2 × immediate bit, giving 0 to 3 as in the input
    	    // format.
    	    long notificationsImmediateFrom =((encodedRules & IMMEDIATE_FLAG_MASK) >>> IMMEDIATE_FLAG_SHIFT);    
                if(notificationsImmediateFrom == 0)
    	    	notificationsFrom = notificationsFrom + 0;                   
    	   		else
    	   		notificationsFrom = notificationsFrom + 2;
                    
			// Each level is written as count~unit~ by getEscalationRulesDropDown, which may
			// rewrite both when time units are disabled, followed by its three flags.
			rules.append(notificationsFrom + "~");
   			rules.append(getEscalationRulesDropDown(encodedRules, 
   					LEVEL1_NUMBER_MASK, LEVEL1_NUMBER_SHIFT,
    				LEVEL1_DROPDOWN_MASK, LEVEL1_DROPDOWN_SHIFT, timeAllowed));
   			rules.append(((encodedRules & LEVEL1_TASK_GROUP_MASK) >>> LEVEL1_TASK_GROUP_SHIFT) + "~");
   			rules.append(((encodedRules & LEVEL1_OBL_OWNER_MASK) >>> LEVEL1_OBL_OWNER_SHIFT) + "~");
   			rules.append(((encodedRules & LEVEL1_SCH_OWNER_MASK) >>> LEVEL1_SCH_OWNER_SHIFT) + "~");
   	
   			rules.append(getEscalationRulesDropDown(encodedRules, 
   					LEVEL2_NUMBER_MASK, LEVEL2_NUMBER_SHIFT,
    				LEVEL2_DROPDOWN_MASK, LEVEL2_DROPDOWN_SHIFT, timeAllowed));
    		rules.append(((encodedRules & LEVEL2_TASK_GROUP_MASK) >>> LEVEL2_TASK_GROUP_SHIFT) + "~");
    		rules.append(((encodedRules & LEVEL2_OBL_OWNER_MASK) >>> LEVEL2_OBL_OWNER_SHIFT) + "~");
    		rules.append(((encodedRules & LEVEL2_SCH_OWNER_MASK) >>> LEVEL2_SCH_OWNER_SHIFT) + "~");
      	
    		rules.append(getEscalationRulesDropDown(encodedRules, 
   					LEVEL3_NUMBER_MASK, LEVEL3_NUMBER_SHIFT,
    				LEVEL3_DROPDOWN_MASK, LEVEL3_DROPDOWN_SHIFT, timeAllowed));
    		rules.append(((encodedRules & LEVEL3_TASK_GROUP_MASK) >>> LEVEL3_TASK_GROUP_SHIFT) + "~");
    		rules.append(((encodedRules & LEVEL3_OBL_OWNER_MASK) >>> LEVEL3_OBL_OWNER_SHIFT) + "~");
    		rules.append(((encodedRules & LEVEL3_SCH_OWNER_MASK) >>> LEVEL3_SCH_OWNER_SHIFT) + "~");
    	
    		rules.append(getEscalationRulesDropDown(encodedRules, 
   					LEVEL4_NUMBER_MASK, LEVEL4_NUMBER_SHIFT,
    				LEVEL4_DROPDOWN_MASK, LEVEL4_DROPDOWN_SHIFT, timeAllowed));
    		rules.append(((encodedRules & LEVEL4_TASK_GROUP_MASK) >>> LEVEL4_TASK_GROUP_SHIFT) + "~");
    		rules.append(((encodedRules & LEVEL4_OBL_OWNER_MASK) >>> LEVEL4_OBL_OWNER_SHIFT) + "~");
    		// Example: 12299 decodes to "1~5~2~1~0~0~..." with time allowed, but to
    		// "1~1~3~1~0~0~..." without it, since 5 hours becomes 1 day.
    		rules.append(((encodedRules & LEVEL4_SCH_OWNER_MASK) >>> LEVEL4_SCH_OWNER_SHIFT));
    	}
    	return rules.toString();	
    }

    
    /**
     * For explicit rules this tests bit 0; for default rules it uses the configured default "1" or
     * "3".
     */
    public static boolean isNotificationsFromEndDate(int tid, long encodedRules) {
		if (encodedRules == DEFAULT_RULES) {
			String escalationDefault = getEscalationNotificationsDefault(tid);
		   	 return (escalationDefault.equals( "1") ||
		   			 escalationDefault.equals( "3")); 	
		}
		else
			return (encodedRules & NOTIFICATIONS_FROM_MASK) == 1;
    }
    
    /**
     * Explicit rules test bit 61, which is below the sign bit, so "> 0" is a correct set-bit test;
     * default rules use the configured "2" or "3".
     */
    public static boolean isNotificationsImmediate(int tid, long encodedRules) {
 		if (encodedRules == DEFAULT_RULES) {
			String escalationDefault = getEscalationNotificationsDefault(tid);
		   	 return (escalationDefault.equals( "2") ||
		   			 escalationDefault.equals( "3")); 	
		}
		else
			return (encodedRules & IMMEDIATE_FLAG_MASK) > 0;
    }
    
    /**
     * Convenience overload that reads WF_ALLOW_TIME for the tenant before decoding.
     */
    public static WFEscalationRules getEscalationRules(int tid, long encodedRules) {
    	return getEscalationRules(tid, encodedRules, isTimeAllowed( tid));
    }
 
    /**
     * With no explicit rules, each level waits one day and notifies task user, task group,
     * obligation owner and schedule owner in turn (email levels 0, 1, 2, 4); only the two
     * notification flags come from configuration.
     */
    public static WFEscalationRules getEscalationRules(int tid, 
    		long encodedRules, boolean timeAllowed) {
    	boolean defaultRules = true;
		boolean notificationsFrom = false;
		boolean notificationsImmediate = false;
		int level1EmailLevel = 0;
		long level1Milliseconds = ONE_DAY;
		int level2EmailLevel = 1;
		long level2Milliseconds = ONE_DAY;
		int level3EmailLevel = 2;
		long level3Milliseconds = ONE_DAY;
		int level4EmailLevel = 4;
		long level4Milliseconds = ONE_DAY;
    	// Explicit rules replace every default, so a 0 count or unit in a level gives a 0 ms
    	// delay, not one day.
    	if (encodedRules != DEFAULT_RULES) {
			defaultRules = false;
			notificationsFrom = (encodedRules & NOTIFICATIONS_FROM_MASK) == 1;
			notificationsImmediate = (encodedRules & IMMEDIATE_FLAG_MASK) > 0;
			// Extracts the three flags as one value, e.g. task group and schedule owner set gives
			// 1 + 4 = 5.
			level1EmailLevel = (int)((encodedRules & LEVEL1_EMAIL_MASK) >>> LEVEL1_TASK_GROUP_SHIFT);
			level1Milliseconds = getLevelMillisecs(encodedRules,
    				LEVEL1_NUMBER_MASK, LEVEL1_NUMBER_SHIFT,
    				LEVEL1_DROPDOWN_MASK, LEVEL1_DROPDOWN_SHIFT, timeAllowed);
			level2EmailLevel = (int)((encodedRules & LEVEL2_EMAIL_MASK) >>> LEVEL2_TASK_GROUP_SHIFT);
			level2Milliseconds = getLevelMillisecs(encodedRules,
    				LEVEL2_NUMBER_MASK, LEVEL2_NUMBER_SHIFT,
    				LEVEL2_DROPDOWN_MASK, LEVEL2_DROPDOWN_SHIFT, timeAllowed);
			level3EmailLevel = (int)((encodedRules & LEVEL3_EMAIL_MASK) >>> LEVEL3_TASK_GROUP_SHIFT);
			level3Milliseconds = getLevelMillisecs(encodedRules,
    				LEVEL3_NUMBER_MASK, LEVEL3_NUMBER_SHIFT,
    				LEVEL3_DROPDOWN_MASK, LEVEL3_DROPDOWN_SHIFT, timeAllowed);
			level4EmailLevel = (int)((encodedRules & LEVEL4_EMAIL_MASK) >>> LEVEL4_TASK_GROUP_SHIFT);
			level4Milliseconds = getLevelMillisecs(encodedRules,
    				LEVEL4_NUMBER_MASK, LEVEL4_NUMBER_SHIFT,
    				LEVEL4_DROPDOWN_MASK, LEVEL4_DROPDOWN_SHIFT, timeAllowed); 
		}
 		else {
 			// Same mapping as isNotificationsFromEndDate and isNotificationsImmediate, but the
 			// property is read once for both flags.
 			String escalationDefault = getEscalationNotificationsDefault(tid);
 			notificationsFrom = (escalationDefault.equals( "1") ||
 					escalationDefault.equals( "3"));
 			
 			notificationsImmediate = (escalationDefault.equals( "2") ||
 					escalationDefault.equals( "3")); 			
		}
		WFEscalationRules rules = new WFEscalationRules(defaultRules,
				notificationsFrom, notificationsImmediate,
				level1Milliseconds, level1EmailLevel,
				level2Milliseconds, level2EmailLevel,
				level3Milliseconds, level3EmailLevel,
				level4Milliseconds, level4EmailLevel);
		return rules;
    
    }

    /**
     * Applies the same rounding as getEscalationRulesDropDown so that the delay matches the
     * displayed string: unit 1 (minutes) becomes 1 day, and unit 2 (hours) becomes count/24 days,
     * floored but at least 1.
     */
    private static long getLevelMillisecs(long encodedRules,
			long mask1, int shift1, long mask2, int shift2, boolean timeAllowed) {
    	long num = (encodedRules & mask1) >>> shift1;
    	long unit = (encodedRules & mask2) >>> shift2;
    	// Without time units allowed, minutes and hours are converted to days
    	if (!timeAllowed && (unit == Integer.parseInt("1") ||
    			unit == Integer.parseInt("2"))) {
    		// A zero count with a minute or hour unit becomes unit 0, so the delay is 0 ms instead
    		// of being raised to one day.
    		if (num == 0)
    			unit = Integer.parseInt("0");
    		else {
    			if (unit == Integer.parseInt("1"))
    				num = 1;
    			else if (unit == Integer.parseInt("2")) {
    				// Example: 30 hours gives 30 / 24 = 1 day = 86,400,000 ms, and 5 hours gives
    				// 0, raised to 1 day.
    				num = num / 24;
    				if (num == 0)
    					num = 1;
    			}
    			unit = Integer.parseInt("3");
    		}
    	}
    	return getLevelMillisecs(unit, num);
    }

    
    /**
     * Unit codes: 0 = no delay, 1 = minutes, 2 = hours, 3 = days; levelNumber is a long, so 1023
     * days is multiplied in long arithmetic without overflow.
     */
    public static long getLevelMillisecs(long levelUnit, long levelNumber) {
    	long milliseconds = 0;
    	if (levelUnit == Integer.parseInt("1"))
    		milliseconds = levelNumber * ONE_MINUTE;
    	else if (levelUnit == Integer.parseInt("2"))
    		milliseconds = levelNumber * ONE_HOUR;
    	else if (levelUnit == Integer.parseInt("3"))
    		milliseconds = levelNumber * ONE_DAY;
    	else if (levelUnit == Integer.parseInt("0"))
    		milliseconds = 0;
    	return milliseconds;
    }
    
    /**
     * Produces the "count~unit~" pair for one level, rounding minute and hour units to days when
     * time is not allowed, by the same rules as the private getLevelMillisecs.
     */
    private static String getEscalationRulesDropDown(long encodedRules,
			long mask1, int shift1, long mask2, int shift2, boolean timeAllowed) {
    	long num = (encodedRules & mask1) >>> shift1;
    	String dropdown = Long.toString((encodedRules & mask2) >>> shift2);
     	if (!timeAllowed && (dropdown.equals("1") || dropdown.equals("2"))) {
     		if (num == 0)
    			dropdown = "0";
    		else {
    			if (dropdown.equals("1"))
    				num = 1;
    			else if (dropdown.equals("2")) {
    				num = num / 24;
    				if (num == 0)
    					num = 1;
    			}
    			dropdown = "3";
    		}
    	}
		// The pair always ends in "~", because the level's flag tokens follow it in
		// getEscalationRulesString.
		return num + "~" + dropdown + "~";
	}
}
