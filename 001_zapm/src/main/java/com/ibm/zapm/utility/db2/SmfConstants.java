/*
 * Holds the shared vocabulary for turning DB2 SMF 101, 172 and 196 records into named output. It
 * defines raw field identifiers such as QW0172WP, the readable names they are renamed to, ordered
 * search lists of identifiers for each record kind, tables that turn coded values into text, and a
 * table of display formats. Static blocks fill the maps and lists once, in textual order, when the
 * class is first used. The later value-mapping blocks reference tables built by earlier blocks.
 * The tables line up by raw identifier: one identifier can key the renaming map, a value-mapping
 * table and tagsSpecialFormat at once, and every field here is static.
 */
package com.ibm.zapm.utility.db2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static-only holder; the private constructor below prevents instances, so every member is reached
 * through the class name.
 */
public class SmfConstants
{
	/**
	 * Declared as a compile-time int constant and never read inside this class; Java copies such a
	 * constant's value into any class that uses it, so changing it requires those classes to be
	 * recompiled.
	 */
	public static final int EXPECTED_INSTANA_CORRELATOR_LENGTH = 33;
		
	/**
	 * Prefixes that the merged maps join to readable names so an output name tells which side it
	 * describes; for example, BLOCKER_DE + "plan_name" gives "blocker-plan_name" and WAITER_DE +
	 * "plan_name" gives "waiter-plan_name".
	 */
	public static final String BLOCKER_DE = "blocker-";
	public static final String WAITER_DE = "waiter-";
	/**
	 * The 172 and 196 header prefixes hold the same text, so header fields of both record kinds
	 * come out in the same "header-" form, such as "header-interval_count" and
	 * "header-lock_hash_value".
	 */
	public static final String HEADER_DE_172 = "header-";
	public static final String HEADER_DE_196 = "header-";
	
// IMPORTANT: never modify values of this constants!
	public static final String SMF_TYPE = "DB2_SMF_TYPE";
	/**
	 * The text codes and the int codes below are kept in step ("0"/0 for 101, "1"/1 for 172 merge,
	 * "2"/2 for 196 merge), so Integer.parseInt on a stored text code gives its int twin; for
	 * example, parseInt("2") is 2, which is SMF_I_TYPE_196_MERGE.
	 */
	public static final String SMF_TYPE_101 = "0";
	public static final String SMF_TYPE_172_MERGE = "1";
	public static final String SMF_TYPE_196_MERGE = "2";
	public static final int SMF_I_TYPE_101 = 0;
	public static final int SMF_I_TYPE_172_MERGE = 1;
	public static final int SMF_I_TYPE_196_MERGE = 2;
	/**
	 * These keys are shared by all three search lists; SMF_LPAR and SMF_101_LPAR hold the same
	 * text "system", and the two plex keys both hold "sysplex".
	 */
	public static final String SMF_CORRELATOR = "Correlator";
	public static final String SMF_LPAR = "system";
	public static final String SMF_LPAR_PLEX = "sysplex";
	public static final String SMF_TRANSACTION_NAME = "QWHCEUTX";
	public static final String SMF_APPLICATION_NAME = "APMTSSI";
	/**
	 * QWHCEUWN is in all three search lists and, through the alias SMF_102_196_RES_WS_NAME,
	 * tagsMap196Merged renames it to "blocker-ws_name".
	 */
	public static final String SMF_INSTANA_CORRELATOR = "QWHCEUWN";
	/**
	 * The 172 and 196 search lists include this key; the 101 list does not, and pulls the Q8ACBSC
	 * and Q8ACESC times instead.
	 */
	public static final String SMF_STCK = "QWHSSTCK";
	
	/**
	 * Private and empty, so no instance can be created; the class only carries static data.
	 */
	private SmfConstants() {}
	
	/**
	 * Holds null rather than a marker string, so any test against it must use == or a null check;
	 * calling equals on this constant throws NullPointerException.
	 */
	public static final String TAG_VALUE_SKIP = null;
	/**
	 * These are plain key strings; no map in this class is built from them.
	 */
	public static final String SMF_INSTANA_CORRELATOR_TRACEID = "traceId";
	public static final String SMF_INSTANA_CORRELATOR_SPANID = "spanId";
	
	// SMF Intermediate
	public static final String SMF_INTERMEDIATE = "SMF-INTERMEDIATE";
	
	/*******************************************************************************
	  != = = = = SMF 101
	  != =
	  ********************************************************************************/
	public static final String SMF_101_LPAR = "system";
	public static final String SMF_101_LPAR_PLEX = "sysplex";
	/**
	 * Both times are in smf101SearchList but in neither tagsMap101 nor tagsStckTimeMap, so these
	 * tables give them no readable name and no STCK flag.
	 */
	public static final String SMF_101_START_TIME = "Q8ACBSC";
	public static final String SMF_101_END_TIME = "Q8ACESC";
	/**
	 * Raw SMF 101 identifiers; tagsMap101 pairs all six with the SMF_101_DE_ names below.
	 */
	public static final String SMF_101_D_PLAN_NAME = "QWHCPLAN";
	public static final String SMF_101_D_LOCK_WAIT_TIME = "Q8ACAWTL";
	public static final String SMF_101_D_IO_WAIT_TIME = "Q8ACAWTI";
	public static final String SMF_101_D_CPU_TIME = "Q8ACAJST";
	public static final String SMF_101_D_ELAPSED_TIME = "Q8ACASC";
	public static final String SMF_101_D_SSID = "QWHSSSID";
	
	/**
	 * The 101 output names stay unprefixed, so "plan_name" here differs from the
	 * "waiter-plan_name" and "blocker-plan_name" that the 172 and 196 maps build from the same
	 * suffix text.
	 */
	public static final String SMF_101_DE_PLAN_NAME = "plan_name";
	public static final String SMF_101_DE_LOCK_WAIT_TIME = "lock_wait";
	public static final String SMF_101_DE_IO_WAIT_TIME = "io_wait";
	public static final String SMF_101_DE_CPU_TIME = "cpu_time";
	public static final String SMF_101_DE_ELAPSED_TIME = "elapsed_time";
	public static final String SMF_101_DE_SSID = "subsystem_id";
	
	/**
	 * Renames SMF 101 identifiers; for example, get("Q8ACAJST") returns "cpu_time", while get on
	 * an identifier that was never put, such as Q8ACBSC, returns null. Only the reference is
	 * final, so any code can still change the entries, and every reader sees the change.
	 */
	public static final HashMap<String, String> tagsMap101;
	static
	{
		// A starting capacity of 6 rounds up to a table of 8 with a resize threshold of 6, so the
		// six puts fit without a resize.
		tagsMap101 = new HashMap<String, String>(6);
		tagsMap101.put(SMF_101_D_PLAN_NAME, SMF_101_DE_PLAN_NAME);
		tagsMap101.put(SMF_101_D_LOCK_WAIT_TIME, SMF_101_DE_LOCK_WAIT_TIME);
        tagsMap101.put(SMF_101_D_IO_WAIT_TIME, SMF_101_DE_IO_WAIT_TIME);
        tagsMap101.put(SMF_101_D_CPU_TIME, SMF_101_DE_CPU_TIME);
        tagsMap101.put(SMF_101_D_ELAPSED_TIME, SMF_101_DE_ELAPSED_TIME);
        tagsMap101.put(SMF_101_D_SSID, SMF_101_DE_SSID);
	}
	/**
	 * Flags the lock wait, IO wait, CPU and elapsed identifiers with TRUE; get returns null for
	 * any other key, not FALSE, so a test should use Boolean.TRUE.equals or a null check rather
	 * than unboxing.
	 */
	public static final HashMap<String, Boolean> tagsStckTimeMap;
	/**
	 * This is the only value ever stored in tagsStckTimeMap, which makes that map behave as a set
	 * of identifiers.
	 */
	private static final Boolean IS_STCK_TIME = Boolean.TRUE;
	static
	{
		tagsStckTimeMap = new HashMap<String, Boolean>(4);
		tagsStckTimeMap.put(SMF_101_D_LOCK_WAIT_TIME, IS_STCK_TIME);
		tagsStckTimeMap.put(SMF_101_D_IO_WAIT_TIME, IS_STCK_TIME);
		tagsStckTimeMap.put(SMF_101_D_CPU_TIME, IS_STCK_TIME);
		tagsStckTimeMap.put(SMF_101_D_ELAPSED_TIME, IS_STCK_TIME);
	}
	
	/**
	 * Ordered identifiers to pull for an SMF 101 record: location and correlation keys, then
	 * subsystem and plan, then start and end times, then the four measured durations. ArrayList
	 * keeps insertion order, so iteration always visits the groups in that sequence.
	 */
	public static final ArrayList<String> smf101SearchList;
	static
	{
		// A capacity of 14 matches the fourteen adds that follow, so the list fills without
		// growing its backing array.
		smf101SearchList = new ArrayList<String>(14);
		smf101SearchList.add(SmfConstants.SMF_LPAR_PLEX);
	    smf101SearchList.add(SmfConstants.SMF_LPAR);
	    smf101SearchList.add(SmfConstants.SMF_CORRELATOR);
	    smf101SearchList.add(SmfConstants.SMF_APPLICATION_NAME);
	    smf101SearchList.add(SmfConstants.SMF_101_D_SSID); 
	    smf101SearchList.add(SmfConstants.SMF_101_D_PLAN_NAME);
	    smf101SearchList.add(SmfConstants.SMF_INSTANA_CORRELATOR);
	    smf101SearchList.add(SmfConstants.SMF_TRANSACTION_NAME);
	    smf101SearchList.add(SmfConstants.SMF_101_START_TIME);
	    smf101SearchList.add(SmfConstants.SMF_101_END_TIME);
	    
	    // These last four are also exactly the keys of tagsStckTimeMap.
	    smf101SearchList.add(SmfConstants.SMF_101_D_ELAPSED_TIME);
	    smf101SearchList.add(SmfConstants.SMF_101_D_CPU_TIME);
	    smf101SearchList.add(SmfConstants.SMF_101_D_IO_WAIT_TIME);
	    smf101SearchList.add(SmfConstants.SMF_101_D_LOCK_WAIT_TIME);
	}
	/*******************************************************************************
	  != = = = = SMF 172
	  != =
	  ********************************************************************************/
	// Header tag names
	public static final String SMF_102_172_INTERNVAL_COUNT = "QW0172IT";
	/**
	 * SMF 172 header identifiers; tagsMap172Merged renames them with "header-", so QW0172NR
	 * becomes "header-waiters_involved" and QW0172TD becomes "header-time_detected".
	 */
	public static final String SMF_102_172_WAITERS_INVOLVED = "QW0172NR";
	public static final String SMF_102_172_TIME_DEFECTED = "QW0172TD";
		
	// RESOURCE MANAGER
	// PARTICIPANT
	public static final String SMF_102_172_RES_TRANSACTION_NAME_HOLDER = "QW0172HJ";
	/**
	 * Waiter identifiers follow; tagsMap172Merged pairs them with "waiter-" names, so QW0172WP
	 * becomes "waiter-plan_name". The holder transaction identifier QW0172HJ just above is mapped
	 * with the blocker prefix instead, giving "blocker-transaction".
	 */
	public static final String SMF_102_172_RES_TRANSACTION_NAME_WAITER = "QW0172WJ";
	public static final String SMF_102_172_RES_PRIMAUTH_WAITER = "QW0172WB";
	public static final String SMF_102_172_RES_PLAN_NAME_WAITER = "QW0172WP";
	public static final String SMF_102_172_RES_CORR_ID_WAITER = "QW0172WR";
	public static final String SMF_102_172_RES_CONN_ID_WAITER = "QW0172WN";
	public static final String SMF_102_172_RES_UNIQUENESS_VALUE_WAITER = "QW0172WL";
	public static final String SMF_102_172_RES_OWU_WAITER = "QW0172WO";
	public static final String SMF_102_172_RES_MEMBER_WAITER = "QW0172WI";
	public static final String SMF_102_172_RES_DURATION_WAITER = "QW0172WD";
	public static final String SMF_102_172_RES_STATE_WAITER = "QW0172WS";
	public static final String SMF_102_172_RES_ACE_WAITER = "QW0172WO";
	public static final String SMF_102_172_RES_PROGRAM_NAME_WAITER = "QW0172Q5";
	public static final String SMF_102_172_RES_LOCATION_WAITER = "QW0172Q6";
	public static final String SMF_102_172_RES_PCKG_WAITER = "QW0172Q7";
	public static final String SMF_102_172_RES_CONS_TOKEN_WAITER = "QW0172Q8";
	public static final String SMF_102_172_RES_WAITER_STMT_ID_WAITER = "QW0172WZ";
	public static final String SMF_102_172_RES_TYPE_WAITER = "QW0172WY";
	public static final String SMF_102_172_RES_DB2_ASIC_WAITER = "QW0172AS";
	public static final String SMF_102_172_RES_REQ_UOW_WAITER = "QW0172UW";
	public static final String SMF_102_172_RES_EB_PTR_WAITER = "QW0172WE";
	public static final String SMF_102_172_RES_REQ_FUNCTION_WAITER = "QW0172WF";
	public static final String SMF_102_172_RES_WORTH_WAITER = "QW0172WA";
	/**
	 * Its output name reuses the identifier itself: tagsMap172Merged maps it to "waiter-QW0172WG",
	 * and tagsSpecialFormat marks it hex.
	 */
	public static final String SMF_102_172_RES_QW0172WG_WAITER = "QW0172WG";
	// PARTICIPANT
	public static final String SMF_102_172_RES_PRIMAUTH_BLOCKER = "QW0172HB";
	/**
	 * Blocker identifiers, starting with QW0172HB above, are paired in tagsMap172Merged with
	 * "blocker-" names built from the same suffixes as the waiter side; for example, QW0172HP
	 * becomes "blocker-plan_name".
	 */
	public static final String SMF_102_172_RES_PLAN_NAME_BLOCKER = "QW0172HP";
	public static final String SMF_102_172_RES_CORR_ID_BLOCKER = "QW0172HR";
	public static final String SMF_102_172_RES_CONN_ID_BLOCKER = "QW0172HN";
	public static final String SMF_102_172_RES_UNIQUENESS_VALUE_BLOCKER = "QW0172HL";
	public static final String SMF_102_172_RES_OWU_BLOCKER = "QW0172HO";
	public static final String SMF_102_172_RES_MEMBER_BLOCKER = "QW0172HI";
	public static final String SMF_102_172_RES_DURATION_BLOCKER = "QW0172HD";
	public static final String SMF_102_172_RES_STATE_BLOCKER = "QW0172HS";
	public static final String SMF_102_172_RES_ACE_BLOCKER = "QW0172HO";
	public static final String SMF_102_172_RES_PROGRAM_NAME_BLOCKER = "QW0172Q1";
	public static final String SMF_102_172_RES_LOCATION_BLOCKER = "QW0172Q3";
	public static final String SMF_102_172_RES_PCKG_BLOCKER = "QW0172Q2";
	public static final String SMF_102_172_RES_CONS_TOKEN_BLOCKER = "QW0172Q4";
	public static final String SMF_102_172_RES_WAITER_STMT_ID_BLOCKER = "QW0172HZ";
	public static final String SMF_102_172_RES_TYPE_BLOCKER = "QW0172HY";
	/**
	 * Like QW0172WG, its output name is the identifier behind a prefix: "blocker-QW0172HF".
	 */
	public static final String SMF_102_172_RES_QW0172HF_BLOCKER = "QW0172HF";
	// END PARTICIPANT
	
	public static final String SMF_102_172_RES_LOCK_RES_TYPE = "QW0172FR";
	/**
	 * These resource identifiers, together with QW0172FR just above, are stored in
	 * tagsMap172Merged with no header-, waiter- or blocker- prefix; for example, QW0172KP becomes
	 * "_obid".
	 */
	public static final String SMF_102_172_RES_OBID_QW0172KP = "QW0172KP";
	public static final String SMF_102_172_RES_RESOURCE_ID = "QW0172KR";
	
	
	// DEV edition
	public static final String SMF_102_172_DE_INTERNVAL_COUNT = "interval_count";
	/**
	 * The "header-" prefix is added when tagsMap172Merged is built, so these constants hold only
	 * the suffix.
	 */
	public static final String SMF_102_172_DE_WAITERS_INVOLVED = "waiters_involved";
	public static final String SMF_102_172_DE_TIME_DEFECTED = "time_detected";
	
	// RESOURCE MANAGER
	// PARTICIPANT
	public static final String SMF_102_172_RES_DE_TRANSACTION = "transaction";
	/**
	 * These suffixes serve both sides: the map joins each used suffix with WAITER_DE and
	 * BLOCKER_DE, so editing one text changes both outputs. end_user is not used by
	 * tagsMap172Merged, and the 196 map has its own end_user constant.
	 */
	public static final String SMF_102_172_RES_DE_END_USER = "end_user";
	public static final String SMF_102_172_RES_DE_PRIMAUTH = "primauth";
	public static final String SMF_102_172_RES_DE_PLAN_NAME = "plan_name";
	public static final String SMF_102_172_RES_DE_CORR_ID = "corr_id";
	public static final String SMF_102_172_RES_DE_CONN_ID = "conn_id";
	public static final String SMF_102_172_RES_DE_UNIQUENESS_VALUE = "uniqueness_value";
	public static final String SMF_102_172_RES_DE_OWU = "owning_work_unit";
	public static final String SMF_102_172_RES_DE_MEMBER = "member";
	public static final String SMF_102_172_RES_DE_DURATION = "duration";
	public static final String SMF_102_172_RES_DE_STATE = "state";
	public static final String SMF_102_172_RES_DE_ACE = "ace";
	public static final String SMF_102_172_RES_DE_PROGRAM_NAME = "program_name";
	public static final String SMF_102_172_RES_DE_LOCATION = "location";
	/**
	 * The text contains a '/', so the built output names are "waiter-pckg/coll_id" and
	 * "blocker-pckg/coll_id".
	 */
	public static final String SMF_102_172_RES_DE_PCKG = "pckg/coll_id";
	public static final String SMF_102_172_RES_DE_CONS_TOKEN = "cons_token";
	public static final String SMF_102_172_RES_DE_WAITER_STMT_ID = "stmt_id";
	public static final String SMF_102_172_RES_DE_TYPE = "type";
	public static final String SMF_102_172_RES_DE_DB2_ASIC = "db2s_asic";
	public static final String SMF_102_172_RES_DE_REQ_UOW = "request_unit_of_work";
	public static final String SMF_102_172_RES_DE_EB_PTR = "eb_ptr";
	public static final String SMF_102_172_RES_DE_REQ_FUNCTION = "function";
	public static final String SMF_102_172_RES_DE_WORTH = "worth";
	public static final String SMF_102_172_RES_DE_QW0172WG = "QW0172WG";
	
	/**
	 * Holds only the suffix; BLOCKER_DE is added when the map is built.
	 */
	public static final String SMF_102_172_RES_DE_QW0172HF_BLOCKER = "QW0172HF";
	/**
	 * Each of these three starts with an underscore and is stored in tagsMap172Merged as it
	 * stands, with no side prefix.
	 */
	public static final String SMF_102_172_RES_DE_LOCK_RES_TYPE = "_res_type";
	public static final String SMF_102_172_RES_DE_OBID_QW0172KP = "_obid";
	public static final String SMF_102_172_RES_DE_RESOURCE_ID = "_resource_id";
	
	/**
	 * Renames SMF 172 identifiers. Header fields get "header-", waiter fields "waiter-", blocker
	 * fields "blocker-", and the three resource fields stay unprefixed. When adding an entry, note
	 * that HashMap.put with a key equal to an existing one replaces that entry's value, so the
	 * last put for a key wins.
	 */
	public static final HashMap<String, String> tagsMap172Merged;
	static
	{
		// 48 is only a starting size; it neither limits nor reserves entries.
		tagsMap172Merged = new HashMap<String, String>(48);
		
		// Both operands are compile-time String constants, so Java folds the concatenation and
		// stores the single literal "header-interval_count".
		tagsMap172Merged.put(SMF_102_172_INTERNVAL_COUNT, HEADER_DE_172 + SMF_102_172_DE_INTERNVAL_COUNT);
		tagsMap172Merged.put(SMF_102_172_WAITERS_INVOLVED, HEADER_DE_172 + SMF_102_172_DE_WAITERS_INVOLVED);
		tagsMap172Merged.put(SMF_102_172_TIME_DEFECTED, HEADER_DE_172 + SMF_102_172_DE_TIME_DEFECTED);
	
		tagsMap172Merged.put(SMF_102_172_RES_TRANSACTION_NAME_WAITER, WAITER_DE + SMF_102_172_RES_DE_TRANSACTION);
		tagsMap172Merged.put(SMF_102_172_RES_PRIMAUTH_WAITER, WAITER_DE + SMF_102_172_RES_DE_PRIMAUTH);
		tagsMap172Merged.put(SMF_102_172_RES_PLAN_NAME_WAITER, WAITER_DE + SMF_102_172_RES_DE_PLAN_NAME);
		tagsMap172Merged.put(SMF_102_172_RES_CORR_ID_WAITER, WAITER_DE + SMF_102_172_RES_DE_CORR_ID);
		tagsMap172Merged.put(SMF_102_172_RES_CONN_ID_WAITER, WAITER_DE + SMF_102_172_RES_DE_CONN_ID);
		tagsMap172Merged.put(SMF_102_172_RES_UNIQUENESS_VALUE_WAITER, WAITER_DE + SMF_102_172_RES_DE_UNIQUENESS_VALUE);
		tagsMap172Merged.put(SMF_102_172_RES_OWU_WAITER, WAITER_DE + SMF_102_172_RES_DE_OWU);
		tagsMap172Merged.put(SMF_102_172_RES_MEMBER_WAITER, WAITER_DE + SMF_102_172_RES_DE_MEMBER);
		tagsMap172Merged.put(SMF_102_172_RES_DURATION_WAITER, WAITER_DE + SMF_102_172_RES_DE_DURATION);
		tagsMap172Merged.put(SMF_102_172_RES_STATE_WAITER, WAITER_DE + SMF_102_172_RES_DE_STATE);
		tagsMap172Merged.put(SMF_102_172_RES_ACE_WAITER, WAITER_DE + SMF_102_172_RES_DE_ACE);
		tagsMap172Merged.put(SMF_102_172_RES_PROGRAM_NAME_WAITER, WAITER_DE + SMF_102_172_RES_DE_PROGRAM_NAME);
		tagsMap172Merged.put(SMF_102_172_RES_LOCATION_WAITER, WAITER_DE + SMF_102_172_RES_DE_LOCATION);
		tagsMap172Merged.put(SMF_102_172_RES_PCKG_WAITER, WAITER_DE + SMF_102_172_RES_DE_PCKG);
		tagsMap172Merged.put(SMF_102_172_RES_CONS_TOKEN_WAITER, WAITER_DE + SMF_102_172_RES_DE_CONS_TOKEN);
		tagsMap172Merged.put(SMF_102_172_RES_WAITER_STMT_ID_WAITER, WAITER_DE + SMF_102_172_RES_DE_WAITER_STMT_ID);
		tagsMap172Merged.put(SMF_102_172_RES_TYPE_WAITER, WAITER_DE + SMF_102_172_RES_DE_TYPE);
		tagsMap172Merged.put(SMF_102_172_RES_DB2_ASIC_WAITER, WAITER_DE + SMF_102_172_RES_DE_DB2_ASIC);
		tagsMap172Merged.put(SMF_102_172_RES_REQ_UOW_WAITER, WAITER_DE + SMF_102_172_RES_DE_REQ_UOW);
		tagsMap172Merged.put(SMF_102_172_RES_EB_PTR_WAITER, WAITER_DE + SMF_102_172_RES_DE_EB_PTR);
		tagsMap172Merged.put(SMF_102_172_RES_REQ_FUNCTION_WAITER, WAITER_DE + SMF_102_172_RES_DE_REQ_FUNCTION);
		tagsMap172Merged.put(SMF_102_172_RES_WORTH_WAITER, WAITER_DE + SMF_102_172_RES_DE_WORTH);
		tagsMap172Merged.put(SMF_102_172_RES_QW0172WG_WAITER, WAITER_DE + SMF_102_172_RES_DE_QW0172WG);
		
		// The blocker block mirrors the waiter block with the same suffixes, so one kind of value
		// ends up as a pair such as "waiter-state" and "blocker-state".
		tagsMap172Merged.put(SMF_102_172_RES_TRANSACTION_NAME_HOLDER, BLOCKER_DE + SMF_102_172_RES_DE_TRANSACTION);
		tagsMap172Merged.put(SMF_102_172_RES_PRIMAUTH_BLOCKER, BLOCKER_DE + SMF_102_172_RES_DE_PRIMAUTH);
		tagsMap172Merged.put(SMF_102_172_RES_PLAN_NAME_BLOCKER, BLOCKER_DE + SMF_102_172_RES_DE_PLAN_NAME);
		tagsMap172Merged.put(SMF_102_172_RES_CORR_ID_BLOCKER, BLOCKER_DE + SMF_102_172_RES_DE_CORR_ID);
		tagsMap172Merged.put(SMF_102_172_RES_CONN_ID_BLOCKER, BLOCKER_DE + SMF_102_172_RES_DE_CONN_ID);
		tagsMap172Merged.put(SMF_102_172_RES_UNIQUENESS_VALUE_BLOCKER, BLOCKER_DE + SMF_102_172_RES_DE_UNIQUENESS_VALUE);
		tagsMap172Merged.put(SMF_102_172_RES_OWU_BLOCKER, BLOCKER_DE + SMF_102_172_RES_DE_OWU);
		tagsMap172Merged.put(SMF_102_172_RES_MEMBER_BLOCKER, BLOCKER_DE + SMF_102_172_RES_DE_MEMBER);
		tagsMap172Merged.put(SMF_102_172_RES_DURATION_BLOCKER, BLOCKER_DE + SMF_102_172_RES_DE_DURATION);
		tagsMap172Merged.put(SMF_102_172_RES_STATE_BLOCKER, BLOCKER_DE + SMF_102_172_RES_DE_STATE);
		tagsMap172Merged.put(SMF_102_172_RES_ACE_BLOCKER, BLOCKER_DE + SMF_102_172_RES_DE_ACE);
		tagsMap172Merged.put(SMF_102_172_RES_PROGRAM_NAME_BLOCKER, BLOCKER_DE + SMF_102_172_RES_DE_PROGRAM_NAME);
		tagsMap172Merged.put(SMF_102_172_RES_LOCATION_BLOCKER, BLOCKER_DE + SMF_102_172_RES_DE_LOCATION);
		tagsMap172Merged.put(SMF_102_172_RES_PCKG_BLOCKER, BLOCKER_DE + SMF_102_172_RES_DE_PCKG);
		tagsMap172Merged.put(SMF_102_172_RES_CONS_TOKEN_BLOCKER, BLOCKER_DE + SMF_102_172_RES_DE_CONS_TOKEN);
		tagsMap172Merged.put(SMF_102_172_RES_WAITER_STMT_ID_BLOCKER, BLOCKER_DE + SMF_102_172_RES_DE_WAITER_STMT_ID);
		tagsMap172Merged.put(SMF_102_172_RES_TYPE_BLOCKER, BLOCKER_DE + SMF_102_172_RES_DE_TYPE);
		tagsMap172Merged.put(SMF_102_172_RES_QW0172HF_BLOCKER, BLOCKER_DE + SMF_102_172_RES_DE_QW0172HF_BLOCKER);
		
		// The three resource fields are stored without a prefix: QW0172FR becomes "_res_type" and
		// QW0172KR becomes "_resource_id".
		tagsMap172Merged.put(SMF_102_172_RES_LOCK_RES_TYPE, SMF_102_172_RES_DE_LOCK_RES_TYPE);
		tagsMap172Merged.put(SMF_102_172_RES_OBID_QW0172KP, SMF_102_172_RES_DE_OBID_QW0172KP);
		tagsMap172Merged.put(SMF_102_172_RES_RESOURCE_ID, SMF_102_172_RES_DE_RESOURCE_ID);
	}
	
	/**
	 * Ordered identifiers to pull for an SMF 172 record: LPAR and correlation data, the three
	 * header fields, the resource fields, then the holder, waiter and detail groups. Unlike
	 * smf101SearchList, it includes QWHSSTCK and has no start or end times.
	 */
	public static final ArrayList<String> smf172SearchList;
	static
	{
		// 54 is a starting size only; adds beyond it grow the list. This list and smf196SearchList
		// open with the same seven shared keys in the same order.
		smf172SearchList = new ArrayList<String>(54);
		// LPAR DATA
		smf172SearchList.add(SMF_LPAR_PLEX);
		smf172SearchList.add(SMF_LPAR);
		smf172SearchList.add(SMF_CORRELATOR);
		smf172SearchList.add(SMF_APPLICATION_NAME);
		smf172SearchList.add(SMF_STCK);
		smf172SearchList.add(SMF_TRANSACTION_NAME);
		smf172SearchList.add(SMF_INSTANA_CORRELATOR);
		// HEADER: 172
		smf172SearchList.add(SMF_102_172_INTERNVAL_COUNT);
		smf172SearchList.add(SMF_102_172_WAITERS_INVOLVED);
		smf172SearchList.add(SMF_102_172_TIME_DEFECTED);
		// HEADER: RESOURCE TYPE
		smf172SearchList.add(SMF_102_172_RES_LOCK_RES_TYPE);
		// QW0172FR, added just above, is also a key of tagsMap172MergedValueMapping, so its raw
		// code can be decoded to a lock-type text. QW0172KR here is marked hex in
		// tagsSpecialFormat.
		smf172SearchList.add(SMF_102_172_RES_OBID_QW0172KP);
		smf172SearchList.add(SMF_102_172_RES_RESOURCE_ID);
		// HOLDER
		smf172SearchList.add(SMF_102_172_RES_PLAN_NAME_BLOCKER);
		smf172SearchList.add(SMF_102_172_RES_CORR_ID_BLOCKER);
		smf172SearchList.add(SMF_102_172_RES_CONN_ID_BLOCKER);
		smf172SearchList.add(SMF_102_172_RES_UNIQUENESS_VALUE_BLOCKER);
		smf172SearchList.add(SMF_102_172_RES_OWU_BLOCKER);
		smf172SearchList.add(SMF_102_172_RES_ACE_BLOCKER);
		smf172SearchList.add(SMF_102_172_RES_MEMBER_BLOCKER);
		smf172SearchList.add(SMF_102_172_RES_STATE_BLOCKER);
		smf172SearchList.add(SMF_102_172_RES_DURATION_BLOCKER);
		smf172SearchList.add(SMF_102_172_RES_QW0172HF_BLOCKER);
		// WAITER
		smf172SearchList.add(SMF_102_172_RES_PLAN_NAME_WAITER);
		smf172SearchList.add(SMF_102_172_RES_CORR_ID_WAITER);
		smf172SearchList.add(SMF_102_172_RES_CONN_ID_WAITER);
		smf172SearchList.add(SMF_102_172_RES_UNIQUENESS_VALUE_WAITER);
		smf172SearchList.add(SMF_102_172_RES_DB2_ASIC_WAITER);
		smf172SearchList.add(SMF_102_172_RES_REQ_UOW_WAITER);
		smf172SearchList.add(SMF_102_172_RES_EB_PTR_WAITER);
		smf172SearchList.add(SMF_102_172_RES_OWU_WAITER);
		smf172SearchList.add(SMF_102_172_RES_ACE_WAITER);
		smf172SearchList.add(SMF_102_172_RES_REQ_FUNCTION_WAITER);
		smf172SearchList.add(SMF_102_172_RES_STATE_WAITER);
		smf172SearchList.add(SMF_102_172_RES_DURATION_WAITER);
		smf172SearchList.add(SMF_102_172_RES_QW0172WG_WAITER);
		smf172SearchList.add(SMF_102_172_RES_WORTH_WAITER);
		smf172SearchList.add(SMF_102_172_RES_MEMBER_WAITER);
		// BLOCKER DETALS
		smf172SearchList.add(SMF_102_172_RES_PRIMAUTH_BLOCKER);
		smf172SearchList.add(SMF_102_172_RES_PROGRAM_NAME_BLOCKER);
		smf172SearchList.add(SMF_102_172_RES_PCKG_BLOCKER);
		smf172SearchList.add(SMF_102_172_RES_LOCATION_BLOCKER);
		smf172SearchList.add(SMF_102_172_RES_CONS_TOKEN_BLOCKER);
		smf172SearchList.add(SMF_102_172_RES_WAITER_STMT_ID_WAITER);
		smf172SearchList.add(SMF_102_172_RES_TYPE_WAITER);
		// WAITER DETAILS
		smf172SearchList.add(SMF_102_172_RES_PRIMAUTH_WAITER);
		smf172SearchList.add(SMF_102_172_RES_TRANSACTION_NAME_WAITER);
		smf172SearchList.add(SMF_102_172_RES_PROGRAM_NAME_WAITER);
		smf172SearchList.add(SMF_102_172_RES_LOCATION_WAITER);
		smf172SearchList.add(SMF_102_172_RES_PCKG_WAITER);
		smf172SearchList.add(SMF_102_172_RES_CONS_TOKEN_WAITER);
		smf172SearchList.add(SMF_102_172_RES_WAITER_STMT_ID_BLOCKER);
		smf172SearchList.add(SMF_102_172_RES_TYPE_BLOCKER);
	}

	/*******************************************************************************
	  != = = = = SMF 172 values mapping
	  != =
	  ********************************************************************************/
	
	// Resource manager state
	public static final String SMF_102_172_RES_V_STATE_RESERVED = "01";
	/**
	 * Two-character state codes, starting with "01" above; tagsMap172ResStateValues pairs them
	 * with the texts below, so "04" gives "shared".
	 */
	public static final String SMF_102_172_RES_V_STATE_INTENTED_SHARE = "02";
	public static final String SMF_102_172_RES_V_STATE_INTENTED_EXCLUSIVE = "03";
	public static final String SMF_102_172_RES_V_STATE_SHARED = "04";
	public static final String SMF_102_172_RES_V_STATE_UPDATE = "05";
	public static final String SMF_102_172_RES_V_STATE_SHARED_INTENT_EXCLUSIVE = "06";
	public static final String SMF_102_172_RES_V_STATE_NON_SHARED_UPDATE = "07";
	public static final String SMF_102_172_RES_V_STATE_EXCLUSIVE = "08";
	
	/**
	 * The 196 state tables repeat these exact texts in separate constants, so changing only one
	 * set makes 172 and 196 output differ for the same code.
	 */
	public static final String SMF_102_172_RES_DEV_STATE_RESERVED = "reserved";
	public static final String SMF_102_172_RES_DEV_STATE_INTENTED_SHARE = "intented share";
	public static final String SMF_102_172_RES_DEV_STATE_INTENTED_EXCLUSIVE = "intented exclusive";
	public static final String SMF_102_172_RES_DEV_STATE_SHARED = "shared";
	public static final String SMF_102_172_RES_DEV_STATE_UPDATE = "update";
	public static final String SMF_102_172_RES_DEV_STATE_SHARED_INTENT_EXCLUSIVE = "shared intent exclusive";
	public static final String SMF_102_172_RES_DEV_STATE_NON_SHARED_UPDATE = "non-shared update";
	public static final String SMF_102_172_RES_DEV_STATE_EXCLUSIVE = "exclusive";
	
	/**
	 * Decodes state codes: get("08") gives "exclusive", and an unlisted code such as "09" gives
	 * null. The waiter and blocker state keys in tagsMap172MergedValueMapping both point at this
	 * one map, so both sides decode the same way.
	 */
	public static final HashMap<String, String> tagsMap172ResStateValues;
	static
	{
		tagsMap172ResStateValues = new HashMap<String, String>(8);
		tagsMap172ResStateValues.put(SMF_102_172_RES_V_STATE_RESERVED, SMF_102_172_RES_DEV_STATE_RESERVED);
		tagsMap172ResStateValues.put(SMF_102_172_RES_V_STATE_INTENTED_SHARE, SMF_102_172_RES_DEV_STATE_INTENTED_SHARE);
		tagsMap172ResStateValues.put(SMF_102_172_RES_V_STATE_INTENTED_EXCLUSIVE, SMF_102_172_RES_DEV_STATE_INTENTED_EXCLUSIVE);
		tagsMap172ResStateValues.put(SMF_102_172_RES_V_STATE_SHARED, SMF_102_172_RES_DEV_STATE_SHARED);
		tagsMap172ResStateValues.put(SMF_102_172_RES_V_STATE_UPDATE, SMF_102_172_RES_DEV_STATE_UPDATE);
		tagsMap172ResStateValues.put(SMF_102_172_RES_V_STATE_SHARED_INTENT_EXCLUSIVE, SMF_102_172_RES_DEV_STATE_SHARED_INTENT_EXCLUSIVE);
		tagsMap172ResStateValues.put(SMF_102_172_RES_V_STATE_NON_SHARED_UPDATE, SMF_102_172_RES_DEV_STATE_NON_SHARED_UPDATE);
		tagsMap172ResStateValues.put(SMF_102_172_RES_V_STATE_EXCLUSIVE, SMF_102_172_RES_DEV_STATE_EXCLUSIVE);
	}
	
	
	// Resource manager duration
	public static final String SMF_102_172_RES_V_DURATION_MANUAL = "20";
	/**
	 * Duration codes are matched as text in a case-sensitive HashMap, so "FF" decodes but "ff"
	 * gives null.
	 */
	public static final String SMF_102_172_RES_V_DURATION_MANUAL_PLUS_ONE = "21";
	public static final String SMF_102_172_RES_V_DURATION_COMMIT = "40";
	public static final String SMF_102_172_RES_V_DURATION_COMMIT_PLUS_ONE = "41";
	public static final String SMF_102_172_RES_V_DURATION_ALLOCATION = "60";
	public static final String SMF_102_172_RES_V_DURATION_PLAN = "80";
	public static final String SMF_102_172_RES_V_DURATION_UTIL = "81";
	public static final String SMF_102_172_RES_V_DURATION_DURATION_TO_FREE_ALL_LOCKS = "FF";
	
	public static final String SMF_102_172_RES_DEV_DURATION_MANUAL = "manual";
	public static final String SMF_102_172_RES_DEV_DURATION_MANUAL_PLUS_ONE = "manual+1";
	public static final String SMF_102_172_RES_DEV_DURATION_COMMIT = "commit";
	public static final String SMF_102_172_RES_DEV_DURATION_COMMIT_PLUS_ONE = "commit+1";
	public static final String SMF_102_172_RES_DEV_DURATION_ALLOCATION = "allocation";
	public static final String SMF_102_172_RES_DEV_DURATION_PLAN = "plan";
	public static final String SMF_102_172_RES_DEV_DURATION_UTIL = "util";
	public static final String SMF_102_172_RES_DEV_DURATION_DURATION_TO_FREE_ALL_LOCKS = "duration to free all locks";
	
	/**
	 * Decodes duration codes; for example, "40" gives "commit" and "FF" gives "duration to free
	 * all locks".
	 */
	public static final HashMap<String, String> tagsMap172ResDurationValues;
	
	static
	{
		tagsMap172ResDurationValues = new HashMap<String, String>(8);
		tagsMap172ResDurationValues.put(SMF_102_172_RES_V_DURATION_MANUAL, SMF_102_172_RES_DEV_DURATION_MANUAL);
		tagsMap172ResDurationValues.put(SMF_102_172_RES_V_DURATION_MANUAL_PLUS_ONE, SMF_102_172_RES_DEV_DURATION_MANUAL_PLUS_ONE);
		tagsMap172ResDurationValues.put(SMF_102_172_RES_V_DURATION_COMMIT, SMF_102_172_RES_DEV_DURATION_COMMIT);
		tagsMap172ResDurationValues.put(SMF_102_172_RES_V_DURATION_COMMIT_PLUS_ONE, SMF_102_172_RES_DEV_DURATION_COMMIT_PLUS_ONE);
		tagsMap172ResDurationValues.put(SMF_102_172_RES_V_DURATION_ALLOCATION, SMF_102_172_RES_DEV_DURATION_ALLOCATION);
		tagsMap172ResDurationValues.put(SMF_102_172_RES_V_DURATION_PLAN, SMF_102_172_RES_DEV_DURATION_PLAN);
		tagsMap172ResDurationValues.put(SMF_102_172_RES_V_DURATION_UTIL, SMF_102_172_RES_DEV_DURATION_UTIL);
		tagsMap172ResDurationValues.put(SMF_102_172_RES_V_DURATION_DURATION_TO_FREE_ALL_LOCKS, SMF_102_172_RES_DEV_DURATION_DURATION_TO_FREE_ALL_LOCKS);
	}
	
	/**
	 * Function codes "02" to "04" decode through tagsMap172ResFunctionValues to "lock", "unlock"
	 * and "change".
	 */
	public static final String SMF_102_172_RES_REQ_V_FUNCTION_LOCK = "02";
	public static final String SMF_102_172_RES_REQ_V_FUNCTION_UNLOCK = "03";
	public static final String SMF_102_172_RES_REQ_V_FUNCTION_CHANGE = "04";
	
	public static final String SMF_102_172_RES_REQ_DEV_FUNCTION_LOCK = "lock";
	public static final String SMF_102_172_RES_REQ_DEV_FUNCTION_UNLOCK = "unlock";
	public static final String SMF_102_172_RES_REQ_DEV_FUNCTION_CHANGE = "change";
	
	/**
	 * Within this class, only the waiter function key QW0172WF is attached to this map in
	 * tagsMap172MergedValueMapping; no blocker function key is listed there.
	 */
	public static final HashMap<String, String> tagsMap172ResFunctionValues;
	static
	{
		tagsMap172ResFunctionValues = new HashMap<String, String>(3);
		tagsMap172ResFunctionValues.put(SMF_102_172_RES_REQ_V_FUNCTION_LOCK, SMF_102_172_RES_REQ_DEV_FUNCTION_LOCK);
		tagsMap172ResFunctionValues.put(SMF_102_172_RES_REQ_V_FUNCTION_UNLOCK, SMF_102_172_RES_REQ_DEV_FUNCTION_UNLOCK);
		tagsMap172ResFunctionValues.put(SMF_102_172_RES_REQ_V_FUNCTION_CHANGE, SMF_102_172_RES_REQ_DEV_FUNCTION_CHANGE);
	}
	
	/**
	 * Lock resource type codes are two-character strings, some with letters such as "0A" or "4C";
	 * tagsMap172ResTypeValues pairs them with texts, so "18" gives "row lock" and "10" gives
	 * "table locking". Declaration order has no effect on lookup, even though "18" and "19" appear
	 * after "1A" and "1B".
	 */
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_DATA_PAGING_LOCK = "00";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_DATA_BASE_LOCK = "01";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_PAGESET_LOCKING = "02";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_PARTITIONED_TABLESPACE_LOCKING = "03";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_SKELETON_CURSOR_TABLE_LOCKING = "04";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_INDEX_PAGE_LOCKING = "05";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_PARTITION_LOCKING = "06";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_PAGESET_OR_DATA_SET_OPEN_LOCK = "07";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_START_STOP_LOCK_ON_DBA_TABLE = "0A";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_SYSLGRNG_RECORDING_LOCK = "0D";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_UTILITY_SERIALIZATION_LOCK = "0E";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_MASS_DELETE_LOCK = "0F";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_TABLE_LOCKING = "10";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_HASH_ANCHOR_LOCK = "11";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_SKELETON_PACKAGE_TABLE_LOCK = "12";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_COLLECTION_LOCK = "13";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_CS_READ_DRAIN_LOCK = "14";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_RS_READ_DRAIN_LOCK = "15";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_WRITE_DRAIN_LOCK = "16";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_AUTOBIND_REMOTE_BIND_LOCK = "17";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_ALTER_BUFFERPOOL_LOCK = "1A";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_GROUP_BUFFERPOOL_START_STOP_LOCK = "1B";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_ROW_LOCK = "18";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_INDEX_END_OF_FILE_LOCK = "19";
	/**
	 * "24" and "25" both decode to the same text "deprecated", so the decoded text alone cannot
	 * tell them apart.
	 */
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_Deprecated1 = "24";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_Deprecated2 = "25";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_CATMAINT_MIGRATION_LOCK = "26";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_DB_EXCEPTION_LPL_GRECP_LOCK = "27";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_UTILITY_UID_LOCK = "28";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_UTILITY_EXCLUSIVE_EXECUTION_LOCK = "29";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_SCA_ACCESS_FOR_RESTART_REDO_INFO = "2A";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_GROUP_DATABASE_EXCEPTION_UPDATE = "2B";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_REPAIR_DBD_TEST_DIAGNOSE = "2C";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_DATABASE_COMMAND_SERIALIZATION = "2D";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_LOB_LOCK = "30";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_LPL_RECOVERY_LOCK = "32";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_HDR_PAGE_HASH_BUCKET_LOCK = "33";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_XML_LOCK = "35";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_DBD_LOAD_LOCK = "39";
	
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_COMPRESS_DICT_BUILD_LOCK = "3A";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_INDEX_KEY_LOCK = "3D";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_ACCEL_SERVICES_COMMAND = "3F";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_UTILITY_CATALOG_SERIAL_LOCK = "41";
	
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_V_REST_SERVICE_CREATE_DROP_LOCK = "4C";
	
	
	/**
	 * A code is paired with its text only by a put in tagsMap172ResTypeValues, so a new lock type
	 * needs a code constant, a text constant and a put.
	 */
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_DATA_PAGING_LOCK = "data paging lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_DATA_BASE_LOCK = "data base lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_PAGESET_LOCKING = "pageset locking";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_PARTITIONED_TABLESPACE_LOCKING = "partitioned tablespace locking";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_SKELETON_CURSOR_TABLE_LOCKING = "skeleton cursor table locking";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_INDEX_PAGE_LOCKING = "index page locking";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_PARTITION_LOCKING = "partition locking";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_PAGESET_OR_DATA_SET_OPEN_LOCK = "pageset or dataset open lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_START_STOP_LOCK_ON_DBA_TABLE = "start/stop lock on DBA table";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_SYSLGRNG_RECORDING_LOCK = "SYSLGRNG recording lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_UTILITY_SERIALIZATION_LOCK = "utility serialization lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_MASS_DELETE_LOCK = "MASS delete lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_TABLE_LOCKING = "table locking";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_HASH_ANCHOR_LOCK = "hash anchor lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_SKELETON_PACKAGE_TABLE_LOCK = "skeleton page table lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_COLLECTION_LOCK = "collection lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_CS_READ_DRAIN_LOCK = "CS-read drain lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_RS_READ_DRAIN_LOCK = "RS-read drain lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_WRITE_DRAIN_LOCK = "write drain lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_AUTOBIND_REMOTE_BIND_LOCK = "autobind/remote bind lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_ALTER_BUFFERPOOL_LOCK = "alter bufferpool lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_GROUP_BUFFERPOOL_START_STOP_LOCK = "group bufferpool start/stop lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_ROW_LOCK = "row lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_INDEX_END_OF_FILE_LOCK = "index end-of-file lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_Deprecated1 = "deprecated";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_Deprecated2 = "deprecated";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_CATMAINT_MIGRATION_LOCK = "CATMAINT migration lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_DB_EXCEPTION_LPL_GRECP_LOCK = "DB exception LPL/GRECP lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_UTILITY_UID_LOCK = "utility UID lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_UTILITY_EXCLUSIVE_EXECUTION_LOCK = "utility exclusive execution lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_SCA_ACCESS_FOR_RESTART_REDO_INFO = "SCA access for restart/redo info";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_GROUP_DATABASE_EXCEPTION_UPDATE = "group database exception update";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_REPAIR_DBD_TEST_DIAGNOSE = "repair DBD test/diagnose";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_DATABASE_COMMAND_SERIALIZATION = "database command serialization";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_LOB_LOCK = "LOB lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_LPL_RECOVERY_LOCK = "LPL recovery lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_HDR_PAGE_HASH_BUCKET_LOCK = "HDR page hash bucket lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_XML_LOCK = "XML lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_DBD_LOAD_LOCK = "DBD load lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_COMPRESS_DICT_BUILD_LOCK = "compress DICT build lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_INDEX_KEY_LOCK = "index key lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_ACCEL_SERVICES_COMMAND = "ACCELL services command";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_UTILITY_CATALOG_SERIAL_LOCK = "utility catalog serial lock";
	public static final String SMF_102_172_RES_LOCK_RES_TYPE_DEV_REST_SERVICE_CREATE_DROP_LOCK = "REST service create/drop lock";
	
	/**
	 * Value table for QW0172FR, reached through tagsMap172MergedValueMapping; codes that were
	 * never put give null from get.
	 */
	public static final HashMap<String, String> tagsMap172ResTypeValues;
	static
	{
		// 45 is a starting size only and does not limit the entries.
		tagsMap172ResTypeValues = new HashMap<String, String>(45);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_DATA_PAGING_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_DATA_PAGING_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_DATA_BASE_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_DATA_BASE_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_PAGESET_LOCKING, SMF_102_172_RES_LOCK_RES_TYPE_DEV_PAGESET_LOCKING);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_PARTITIONED_TABLESPACE_LOCKING, SMF_102_172_RES_LOCK_RES_TYPE_DEV_PARTITIONED_TABLESPACE_LOCKING);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_SKELETON_CURSOR_TABLE_LOCKING, SMF_102_172_RES_LOCK_RES_TYPE_DEV_SKELETON_CURSOR_TABLE_LOCKING);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_INDEX_PAGE_LOCKING, SMF_102_172_RES_LOCK_RES_TYPE_DEV_INDEX_PAGE_LOCKING);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_PARTITION_LOCKING, SMF_102_172_RES_LOCK_RES_TYPE_DEV_PARTITION_LOCKING);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_PAGESET_OR_DATA_SET_OPEN_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_PAGESET_OR_DATA_SET_OPEN_LOCK);
		
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_START_STOP_LOCK_ON_DBA_TABLE, SMF_102_172_RES_LOCK_RES_TYPE_DEV_START_STOP_LOCK_ON_DBA_TABLE);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_SYSLGRNG_RECORDING_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_SYSLGRNG_RECORDING_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_UTILITY_SERIALIZATION_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_UTILITY_SERIALIZATION_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_MASS_DELETE_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_MASS_DELETE_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_TABLE_LOCKING, SMF_102_172_RES_LOCK_RES_TYPE_DEV_TABLE_LOCKING);
		
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_HASH_ANCHOR_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_HASH_ANCHOR_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_SKELETON_PACKAGE_TABLE_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_SKELETON_PACKAGE_TABLE_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_COLLECTION_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_COLLECTION_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_CS_READ_DRAIN_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_CS_READ_DRAIN_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_RS_READ_DRAIN_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_RS_READ_DRAIN_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_WRITE_DRAIN_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_WRITE_DRAIN_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_AUTOBIND_REMOTE_BIND_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_AUTOBIND_REMOTE_BIND_LOCK);
		
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_ALTER_BUFFERPOOL_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_ALTER_BUFFERPOOL_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_GROUP_BUFFERPOOL_START_STOP_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_GROUP_BUFFERPOOL_START_STOP_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_ROW_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_ROW_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_INDEX_END_OF_FILE_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_INDEX_END_OF_FILE_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_Deprecated1, SMF_102_172_RES_LOCK_RES_TYPE_DEV_Deprecated1);
		
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_Deprecated2, SMF_102_172_RES_LOCK_RES_TYPE_DEV_Deprecated2);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_CATMAINT_MIGRATION_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_CATMAINT_MIGRATION_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_DB_EXCEPTION_LPL_GRECP_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_DB_EXCEPTION_LPL_GRECP_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_UTILITY_UID_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_UTILITY_UID_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_UTILITY_EXCLUSIVE_EXECUTION_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_UTILITY_EXCLUSIVE_EXECUTION_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_SCA_ACCESS_FOR_RESTART_REDO_INFO, SMF_102_172_RES_LOCK_RES_TYPE_DEV_SCA_ACCESS_FOR_RESTART_REDO_INFO);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_GROUP_DATABASE_EXCEPTION_UPDATE, SMF_102_172_RES_LOCK_RES_TYPE_DEV_GROUP_DATABASE_EXCEPTION_UPDATE);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_REPAIR_DBD_TEST_DIAGNOSE, SMF_102_172_RES_LOCK_RES_TYPE_DEV_REPAIR_DBD_TEST_DIAGNOSE);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_DATABASE_COMMAND_SERIALIZATION, SMF_102_172_RES_LOCK_RES_TYPE_DEV_DATABASE_COMMAND_SERIALIZATION);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_LOB_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_LOB_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_LPL_RECOVERY_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_LPL_RECOVERY_LOCK);
		
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_HDR_PAGE_HASH_BUCKET_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_HDR_PAGE_HASH_BUCKET_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_XML_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_XML_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_DBD_LOAD_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_DBD_LOAD_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_COMPRESS_DICT_BUILD_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_COMPRESS_DICT_BUILD_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_INDEX_KEY_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_INDEX_KEY_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_ACCEL_SERVICES_COMMAND, SMF_102_172_RES_LOCK_RES_TYPE_DEV_ACCEL_SERVICES_COMMAND);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_UTILITY_CATALOG_SERIAL_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_UTILITY_CATALOG_SERIAL_LOCK);
		tagsMap172ResTypeValues.put(SMF_102_172_RES_LOCK_RES_TYPE_V_REST_SERVICE_CREATE_DROP_LOCK, SMF_102_172_RES_LOCK_RES_TYPE_DEV_REST_SERVICE_CREATE_DROP_LOCK);
	}
	
	// This values are applicable to specific (the value is used as is key)
	public static final HashMap<String, HashMap<String, String>> tagsMap172MergedValueMapping;
	
	static
	{
		// This block must stay below the blocks that fill the state, duration, function and
		// lock-type tables. Static initializers run top to bottom, so if this block came first it
		// would store null inner maps.
		tagsMap172MergedValueMapping = new HashMap<String, HashMap<String, String>>(6);
		// The waiter and blocker keys hold a reference to the same inner map. For example,
		// QW0172WS and QW0172HS with raw "04" both decode through it to "shared".
		tagsMap172MergedValueMapping.put(SMF_102_172_RES_STATE_WAITER, tagsMap172ResStateValues);
		tagsMap172MergedValueMapping.put(SMF_102_172_RES_STATE_BLOCKER, tagsMap172ResStateValues);
		tagsMap172MergedValueMapping.put(SMF_102_172_RES_DURATION_WAITER, tagsMap172ResDurationValues);
		tagsMap172MergedValueMapping.put(SMF_102_172_RES_DURATION_BLOCKER, tagsMap172ResDurationValues);
		tagsMap172MergedValueMapping.put(SMF_102_172_RES_REQ_FUNCTION_WAITER, tagsMap172ResFunctionValues);
		// Of the three resource fields, only QW0172FR gets a value table here; QW0172KP and
		// QW0172KR values have none, and QW0172KR is marked hex in tagsSpecialFormat instead.
		tagsMap172MergedValueMapping.put(SMF_102_172_RES_LOCK_RES_TYPE, tagsMap172ResTypeValues);
	}
	
	
	/*******************************************************************************
	  != = = = = SMF 196
	  != =
	  ********************************************************************************/
	//SMF 196 Section Header: SMF196H, is in waiter / blocker structure
	public static final String SMF_102_196_NUMBER_OF_HOLDERS_WAITERS = "QW0196NU";
	/**
	 * SMF 196 header identifiers, starting with QW0196NU above; tagsMap196Merged renames them with
	 * "header-", so QW0196RH becomes "header-lock_hash_value".
	 */
	public static final String SMF_102_196_LOCK_HASH_VALUE = "QW0196RH";
	public static final String SMF_102_196_DBID = "QW0196KD";
	public static final String SMF_102_196_OBID = "QW0196KP";
	public static final String SMF_102_196_RESOURCE_ID = "QW0196KR";
	/**
	 * The requested function, state and duration identifiers are keys of
	 * tagsMap196MergeValueMapping, so their raw codes decode to texts such as "lock", "exclusive"
	 * or "commit".
	 */
	public static final String SMF_102_196_REQUESTED_FUNCTION = "QW0196WU";
	public static final String SMF_102_196_REQUESTED_STATE = "QW0196WS";
	public static final String SMF_102_196_REQUESTED_DURATION = "QW0196WD";
	/**
	 * Of all the keys in tagsSpecialFormat, only QW0196WF is marked binary rather than hex.
	 */
	public static final String SMF_102_196_REQUESTED_FLAGS = "QW0196WF";
	public static final String SMF_102_196_REQUESTED_OWNING_WORK_UNIT = "QW0196WO";
	public static final String SMF_102_196_ZPARM_INTERVAL = "QW0196TI";
	public static final String SMF_102_196_INTERVAL_COUNTER = "QW0196TC";
	public static final String SMF_102_196_WTR_STMT_ID = "QW0196W9";
	public static final String SMF_102_196_WTR_STMT_TYPE = "QW0196WY";
	
	// SMF 196 Resource Section: SMF196RS, is in waiter / blocker structure
	public static final String SMF_102_196_RES_PRIMAUTH = "QW0196HB";
	/**
	 * Resource identifiers, starting with QW0196HB above; tagsMap196Merged gives every one of them
	 * the "blocker-" prefix, so QW0196HP becomes "blocker-plan_name".
	 */
	public static final String SMF_102_196_RES_PLAN_NAME = "QW0196HP";
	public static final String SMF_102_196_RES_CORR_ID = "QW0196HR";
	public static final String SMF_102_196_RES_CONN = "QW0196HN";
	public static final String SMF_102_196_RES_INSTANCE = "QW0196HL";
	public static final String SMF_102_196_RES_OWNING_WORK_UNIT = "QW0196HO";
	public static final String SMF_102_196_RES_LOCK_STATE = "QW0196HS";
	public static final String SMF_102_196_RES_LOCK_DURATION = "QW0196HD";
	public static final String SMF_102_196_RES_MEMBER = "QW0196HI";
	
	/**
	 * These are aliases, not new identifiers: they hold the same QWHCEUTX and QWHCEUWN strings as
	 * the shared keys, so tagsMap196Merged turns those two into "blocker-transact" and
	 * "blocker-ws_name".
	 */
	public static final String SMF_102_196_RES_TRANSACT = SmfConstants.SMF_TRANSACTION_NAME; // fetched from SMF Header
	public static final String SMF_102_196_RES_WS_NAME = SmfConstants.SMF_INSTANA_CORRELATOR; // fetched from SMF Header
	
	/**
	 * QWHCEUID appears only in the 196 tables; the 101 and 172 search lists do not include it.
	 */
	public static final String SMF_102_196_RES_END_USER = "QWHCEUID";
	/*******************************************************************************
	  != = = = = SMF SECTION 196 SPECIFIC!
	  != =
	  ********************************************************************************/
	public static final String SMF_102_196_RES_STMT_ID = "QW0196H9";
	/**
	 * QW0196HW, just below, opens the holder group of smf196SearchList, and its codes "H", "W" and
	 * "R" decode through tagsMap196ResUowTypeValues. QW0196H9 above and this QW0196HY are marked
	 * hex in tagsSpecialFormat.
	 */
	public static final String SMF_102_196_RES_STMT_TYPE = "QW0196HY";
	public static final String SMF_102_196_RES_UOW_TYPE = "QW0196HW";
	public static final String SMF_102_196_RES_LOCK_FLAGS = "QW0196HF";
	
	/**
	 * The text contains a '/', so the built output name is "header-number_of_holders/waiters".
	 */
	public static final String SMF_102_196_DE_NUMBER_OF_HOLDERS_WAITERS = "number_of_holders/waiters";
	public static final String SMF_102_196_DE_LOCK_HASH_VALUE = "lock_hash_value";
	public static final String SMF_102_196_DE_DBID = "dbid";
	public static final String SMF_102_196_DE_OBID = "obid";
	public static final String SMF_102_196_DE_RESOURCE_ID = "resource_id";
	public static final String SMF_102_196_DE_REQUESTED_FUNCTION = "requested_function";
	public static final String SMF_102_196_DE_REQUESTED_STATE = "requested_state";
	public static final String SMF_102_196_DE_REQUESTED_DURATION = "requested_duration";
	public static final String SMF_102_196_DE_REQUESTED_FLAGS = "requested_flags";
	public static final String SMF_102_196_DE_REQUESTED_OWNING_WORK_UNIT = "requested_owu";
	public static final String SMF_102_196_DE_ZPARM_INTERVAL = "zparm_interval";
	public static final String SMF_102_196_DE_INTERVAL_COUNTER = "interval_counter";
	public static final String SMF_102_196_DE_WTR_STMT_ID = "wtr_stmt_id";
	public static final String SMF_102_196_DE_WTR_STMT_TYPE = "wtr_stmt_type";
	
	/**
	 * These suffixes are joined with BLOCKER_DE when tagsMap196Merged is built.
	 */
	public static final String SMF_102_196_RES_DE_PRIMAUTH = "primauth";
	public static final String SMF_102_196_RES_DE_PLAN_NAME = "plan_name";
	public static final String SMF_102_196_RES_DE_CORR_ID = "corr_id";
	public static final String SMF_102_196_RES_DE_CONN = "conn";
	public static final String SMF_102_196_RES_DE_INSTANCE = "instance";
	public static final String SMF_102_196_RES_DE_OWNING_WORK_UNIT = "owning_work_unit";
	public static final String SMF_102_196_RES_DE_LOCK_STATE = "lock_state";
	public static final String SMF_102_196_RES_DE_LOCK_DURATION = "lock_duration";
	public static final String SMF_102_196_RES_DE_MEMBER = "member";
	public static final String SMF_102_196_RES_DE_TRANSACT = "transact";
	public static final String SMF_102_196_RES_DE_WS_NAME = "ws_name";
	public static final String SMF_102_196_RES_DE_END_USER = "end_user";
	// SMF196 specific
	/*******************************************************************************
	  != = = = = SMF SECTION 196 Resource Section
	  != =
	  ********************************************************************************/
	public static final String SMF_102_196_RES_DE_STMT_ID = "stmt_id";
	public static final String SMF_102_196_RES_DE_STMT_TYPE = "stmt_type";
	public static final String SMF_102_196_RES_DE_UOW_TYPE = "uow_type";
	public static final String SMF_102_196_RES_DE_LOCK_FLAGS = "lock_flags";
	// end SMF196 specific
	
	public static final HashMap<String, String> tagsMap196Merged;
	/**
	 * Renames SMF 196 identifiers: header fields get "header-" names, and resource fields,
	 * including the two header aliases and QWHCEUID, get "blocker-" names. For example, QW0196TI
	 * gives "header-zparm_interval" and QWHCEUID gives "blocker-end_user".
	 */
	static
	{
		// Thirty puts follow, with distinct keys; the argument is a starting size, not a limit.
		tagsMap196Merged = new HashMap<String, String>(30);
		
		tagsMap196Merged.put(SMF_102_196_NUMBER_OF_HOLDERS_WAITERS, HEADER_DE_196 + SMF_102_196_DE_NUMBER_OF_HOLDERS_WAITERS);
		tagsMap196Merged.put(SMF_102_196_LOCK_HASH_VALUE, HEADER_DE_196 + SMF_102_196_DE_LOCK_HASH_VALUE);
		tagsMap196Merged.put(SMF_102_196_DBID, HEADER_DE_196 + SMF_102_196_DE_DBID);
		tagsMap196Merged.put(SMF_102_196_OBID, HEADER_DE_196 + SMF_102_196_DE_OBID);
		tagsMap196Merged.put(SMF_102_196_RESOURCE_ID, HEADER_DE_196 + SMF_102_196_DE_RESOURCE_ID);
		tagsMap196Merged.put(SMF_102_196_REQUESTED_FUNCTION, HEADER_DE_196 + SMF_102_196_DE_REQUESTED_FUNCTION);
		tagsMap196Merged.put(SMF_102_196_REQUESTED_STATE, HEADER_DE_196 + SMF_102_196_DE_REQUESTED_STATE);
		tagsMap196Merged.put(SMF_102_196_REQUESTED_DURATION, HEADER_DE_196 + SMF_102_196_DE_REQUESTED_DURATION);
		tagsMap196Merged.put(SMF_102_196_REQUESTED_FLAGS, HEADER_DE_196 + SMF_102_196_DE_REQUESTED_FLAGS);
		tagsMap196Merged.put(SMF_102_196_REQUESTED_OWNING_WORK_UNIT, HEADER_DE_196 + SMF_102_196_DE_REQUESTED_OWNING_WORK_UNIT);
		tagsMap196Merged.put(SMF_102_196_ZPARM_INTERVAL, HEADER_DE_196 + SMF_102_196_DE_ZPARM_INTERVAL);
		tagsMap196Merged.put(SMF_102_196_INTERVAL_COUNTER, HEADER_DE_196 + SMF_102_196_DE_INTERVAL_COUNTER);
		tagsMap196Merged.put(SMF_102_196_WTR_STMT_ID, HEADER_DE_196 + SMF_102_196_DE_WTR_STMT_ID);
		tagsMap196Merged.put(SMF_102_196_WTR_STMT_TYPE, HEADER_DE_196 + SMF_102_196_DE_WTR_STMT_TYPE);
		
		tagsMap196Merged.put(SMF_102_196_RES_PRIMAUTH, BLOCKER_DE + SMF_102_196_RES_DE_PRIMAUTH);
		tagsMap196Merged.put(SMF_102_196_RES_PLAN_NAME, BLOCKER_DE + SMF_102_196_RES_DE_PLAN_NAME);
		tagsMap196Merged.put(SMF_102_196_RES_CORR_ID, BLOCKER_DE + SMF_102_196_RES_DE_CORR_ID);
		tagsMap196Merged.put(SMF_102_196_RES_CONN, BLOCKER_DE + SMF_102_196_RES_DE_CONN);
		tagsMap196Merged.put(SMF_102_196_RES_INSTANCE, BLOCKER_DE + SMF_102_196_RES_DE_INSTANCE);
		tagsMap196Merged.put(SMF_102_196_RES_OWNING_WORK_UNIT, BLOCKER_DE + SMF_102_196_RES_DE_OWNING_WORK_UNIT);
		tagsMap196Merged.put(SMF_102_196_RES_LOCK_STATE, BLOCKER_DE + SMF_102_196_RES_DE_LOCK_STATE);
		tagsMap196Merged.put(SMF_102_196_RES_LOCK_DURATION, BLOCKER_DE + SMF_102_196_RES_DE_LOCK_DURATION);
		tagsMap196Merged.put(SMF_102_196_RES_MEMBER, BLOCKER_DE + SMF_102_196_RES_DE_MEMBER);
		tagsMap196Merged.put(SMF_102_196_RES_TRANSACT, BLOCKER_DE + SMF_102_196_RES_DE_TRANSACT);
		tagsMap196Merged.put(SMF_102_196_RES_WS_NAME, BLOCKER_DE + SMF_102_196_RES_DE_WS_NAME);
		tagsMap196Merged.put(SMF_102_196_RES_END_USER, BLOCKER_DE + SMF_102_196_RES_DE_END_USER);
		tagsMap196Merged.put(SMF_102_196_RES_STMT_ID, BLOCKER_DE + SMF_102_196_RES_DE_STMT_ID);
		tagsMap196Merged.put(SMF_102_196_RES_STMT_TYPE, BLOCKER_DE + SMF_102_196_RES_DE_STMT_TYPE);
		tagsMap196Merged.put(SMF_102_196_RES_UOW_TYPE, BLOCKER_DE + SMF_102_196_RES_DE_UOW_TYPE);
		tagsMap196Merged.put(SMF_102_196_RES_LOCK_FLAGS, BLOCKER_DE + SMF_102_196_RES_DE_LOCK_FLAGS);
	}
	
	/**
	 * Ordered identifiers to pull for an SMF 196 record: the seven shared keys, the header fields,
	 * then the resource fields grouped as holder and waiter.
	 */
	public static final ArrayList<String> smf196SearchList;
	static
	{
		// 38 is a starting size; adds past it grow the list.
		smf196SearchList = new ArrayList<String>(38);
		// LPAR DATA
		smf196SearchList.add(SMF_LPAR_PLEX);
		smf196SearchList.add(SMF_LPAR);
		smf196SearchList.add(SMF_CORRELATOR);
		smf196SearchList.add(SMF_APPLICATION_NAME);
		smf196SearchList.add(SMF_STCK);
		smf196SearchList.add(SMF_TRANSACTION_NAME);
		smf196SearchList.add(SMF_INSTANA_CORRELATOR);
		// HEADER: 196
		smf196SearchList.add(SMF_102_196_NUMBER_OF_HOLDERS_WAITERS);
		smf196SearchList.add(SMF_102_196_LOCK_HASH_VALUE);
		smf196SearchList.add(SMF_102_196_DBID);
		smf196SearchList.add(SMF_102_196_OBID);
		smf196SearchList.add(SMF_102_196_RESOURCE_ID);
		smf196SearchList.add(SMF_102_196_REQUESTED_FUNCTION);
		smf196SearchList.add(SMF_102_196_REQUESTED_STATE);
		smf196SearchList.add(SMF_102_196_REQUESTED_DURATION);
		smf196SearchList.add(SMF_102_196_REQUESTED_FLAGS);
		smf196SearchList.add(SMF_102_196_REQUESTED_OWNING_WORK_UNIT);
		smf196SearchList.add(SMF_102_196_ZPARM_INTERVAL);
		smf196SearchList.add(SMF_102_196_INTERVAL_COUNTER);
		smf196SearchList.add(SMF_102_196_WTR_STMT_ID);
		smf196SearchList.add(SMF_102_196_WTR_STMT_TYPE);
		
		// HOLDER
		smf196SearchList.add(SMF_102_196_RES_UOW_TYPE);
		smf196SearchList.add(SMF_102_196_RES_PLAN_NAME);
		smf196SearchList.add(SMF_102_196_RES_CORR_ID);
		smf196SearchList.add(SMF_102_196_RES_CONN);
		smf196SearchList.add(SMF_102_196_RES_INSTANCE);
		smf196SearchList.add(SMF_102_196_RES_OWNING_WORK_UNIT);
		smf196SearchList.add(SMF_102_196_RES_MEMBER);
		smf196SearchList.add(SMF_102_196_RES_LOCK_STATE);
		smf196SearchList.add(SMF_102_196_RES_LOCK_DURATION);
		smf196SearchList.add(SMF_102_196_RES_LOCK_FLAGS);
		
		// WAITER
		smf196SearchList.add(SMF_102_196_RES_PRIMAUTH);
		smf196SearchList.add(SMF_102_196_RES_STMT_ID);
		smf196SearchList.add(SMF_102_196_RES_STMT_TYPE);
		smf196SearchList.add(SMF_102_196_RES_TRANSACT);
		smf196SearchList.add(SMF_102_196_RES_WS_NAME);
		smf196SearchList.add(SMF_102_196_RES_END_USER);
	}
	/*******************************************************************************
	  != = = = = SMF 196 values mapping
	  != =
	  ********************************************************************************/
	public static final String SMF_102_196_REQ_FUNCTION_V_LOCK = "02";
	/**
	 * The 196 function codes, starting with "02" above, have the same code-to-text pairs as the
	 * 172 function table but are held in separate constants and a separate map.
	 */
	public static final String SMF_102_196_REQ_FUNCTION_V_UNLOCK = "03";
	public static final String SMF_102_196_REQ_FUNCTION_V_CHANGE = "04";
	public static final String SMF_102_196_REQ_FUNCTION_DEV_LOCK = "lock";
	public static final String SMF_102_196_REQ_FUNCTION_DEV_UNLOCK = "unlock";
	public static final String SMF_102_196_REQ_FUNCTION_DEV_CHANGE = "change";
	
	/**
	 * Decodes QW0196WU values through tagsMap196MergeValueMapping; for example, "03" gives
	 * "unlock", and an unlisted code gives null.
	 */
	public static final HashMap<String, String> tagsMap196ReqFunctionValues;
	static
	{
		tagsMap196ReqFunctionValues = new HashMap<String, String>(3);
		tagsMap196ReqFunctionValues.put(SMF_102_196_REQ_FUNCTION_V_LOCK, SMF_102_196_REQ_FUNCTION_DEV_LOCK);
		tagsMap196ReqFunctionValues.put(SMF_102_196_REQ_FUNCTION_V_UNLOCK, SMF_102_196_REQ_FUNCTION_DEV_UNLOCK);
		tagsMap196ReqFunctionValues.put(SMF_102_196_REQ_FUNCTION_V_CHANGE, SMF_102_196_REQ_FUNCTION_DEV_CHANGE);
	}
	
	/**
	 * Requested state codes for QW0196WS; tagsMap196ReqStateValues turns "06" into "shared intent
	 * exclusive".
	 */
	public static final String SMF_102_196_REQ_STATE_V_RESERVED = "01";
	public static final String SMF_102_196_REQ_STATE_V_INTENTED_SHARE = "02";
	public static final String SMF_102_196_REQ_STATE_V_INTENTED_EXCLUSIVE = "03";
	public static final String SMF_102_196_REQ_STATE_V_SHARED = "04";
	public static final String SMF_102_196_REQ_STATE_V_UPDATE = "05";
	public static final String SMF_102_196_REQ_STATE_V_SHARED_INTENT_EXCLUSIVE = "06";
	public static final String SMF_102_196_REQ_STATE_V_NON_SHARED_UPDATE = "07";
	public static final String SMF_102_196_REQ_STATE_V_EXCLUSIVE = "08";
	
	public static final String SMF_102_196_REQ_STATE_DEV_RESERVED = "reserved";
	public static final String SMF_102_196_REQ_STATE_DEV_INTENTED_SHARE = "intented share";
	public static final String SMF_102_196_REQ_STATE_DEV_INTENTED_EXCLUSIVE = "intented exclusive";
	public static final String SMF_102_196_REQ_STATE_DEV_SHARED = "shared";
	public static final String SMF_102_196_REQ_STATE_DEV_UPDATE = "update";
	public static final String SMF_102_196_REQ_STATE_DEV_SHARED_INTENT_EXCLUSIVE = "shared intent exclusive";
	public static final String SMF_102_196_REQ_STATE_DEV_NON_SHARED_UPDATE = "non-shared update";
	public static final String SMF_102_196_REQ_STATE_DEV_EXCLUSIVE = "exclusive";
	
	/**
	 * This is a separate map object from tagsMap196ResStateValues even though both hold the same
	 * pairs, so changing one leaves the other as it was.
	 */
	public static final HashMap<String, String> tagsMap196ReqStateValues;
	static
	{
		tagsMap196ReqStateValues = new HashMap<String, String>(8);
		tagsMap196ReqStateValues.put(SMF_102_196_REQ_STATE_V_RESERVED, SMF_102_196_REQ_STATE_DEV_RESERVED);
		tagsMap196ReqStateValues.put(SMF_102_196_REQ_STATE_V_INTENTED_SHARE, SMF_102_196_REQ_STATE_DEV_INTENTED_SHARE);
		tagsMap196ReqStateValues.put(SMF_102_196_REQ_STATE_V_INTENTED_EXCLUSIVE, SMF_102_196_REQ_STATE_DEV_INTENTED_EXCLUSIVE);
		tagsMap196ReqStateValues.put(SMF_102_196_REQ_STATE_V_SHARED, SMF_102_196_REQ_STATE_DEV_SHARED);
		tagsMap196ReqStateValues.put(SMF_102_196_REQ_STATE_V_UPDATE, SMF_102_196_REQ_STATE_DEV_UPDATE);
		tagsMap196ReqStateValues.put(SMF_102_196_REQ_STATE_V_SHARED_INTENT_EXCLUSIVE, SMF_102_196_REQ_STATE_DEV_SHARED_INTENT_EXCLUSIVE);
		tagsMap196ReqStateValues.put(SMF_102_196_REQ_STATE_V_NON_SHARED_UPDATE, SMF_102_196_REQ_STATE_DEV_NON_SHARED_UPDATE);
		tagsMap196ReqStateValues.put(SMF_102_196_REQ_STATE_V_EXCLUSIVE, SMF_102_196_REQ_STATE_DEV_EXCLUSIVE);
	}
	
	/**
	 * Requested duration codes for QW0196WD; for example, "81" decodes to "util".
	 */
	public static final String SMF_102_196_REQ_DURATION_V_MANUAL = "20";
	public static final String SMF_102_196_REQ_DURATION_V_MANUAL_PLUS_ONE = "21";
	public static final String SMF_102_196_REQ_DURATION_V_COMMIT = "40";
	public static final String SMF_102_196_REQ_DURATION_V_COMMIT_PLUS_ONE = "41";
	public static final String SMF_102_196_REQ_DURATION_V_ALLOCATION = "60";
	public static final String SMF_102_196_REQ_DURATION_V_PLAN = "80";
	public static final String SMF_102_196_REQ_DURATION_V_UTIL = "81";
	public static final String SMF_102_196_REQ_DURATION_V_DURATION_TO_FREE_ALL_LOCKS = "FF";
	public static final String SMF_102_196_REQ_DURATION_DEV_MANUAL = "manual";
	public static final String SMF_102_196_REQ_DURATION_DEV_MANUAL_PLUS_ONE = "manual+1";
	public static final String SMF_102_196_REQ_DURATION_DEV_COMMIT = "commit";
	public static final String SMF_102_196_REQ_DURATION_DEV_COMMIT_PLUS_ONE = "commit+1";
	public static final String SMF_102_196_REQ_DURATION_DEV_ALLOCATION = "allocation";
	public static final String SMF_102_196_REQ_DURATION_DEV_PLAN = "plan";
	public static final String SMF_102_196_REQ_DURATION_DEV_UTIL = "util";
	public static final String SMF_102_196_REQ_DURATION_DEV_DURATION_TO_FREE_ALL_LOCKS = "duration to free all locks";
	
	/**
	 * Holds the same pairs as tagsMap172ResDurationValues, in its own map.
	 */
	public static final HashMap<String, String> tagsMap196ReqDurationValues;
	
	static
	{
		tagsMap196ReqDurationValues = new HashMap<String, String>(8);
		tagsMap196ReqDurationValues.put(SMF_102_196_REQ_DURATION_V_MANUAL, SMF_102_196_REQ_DURATION_DEV_MANUAL);
		tagsMap196ReqDurationValues.put(SMF_102_196_REQ_DURATION_V_MANUAL_PLUS_ONE, SMF_102_196_REQ_DURATION_DEV_MANUAL_PLUS_ONE);
		tagsMap196ReqDurationValues.put(SMF_102_196_REQ_DURATION_V_COMMIT, SMF_102_196_REQ_DURATION_DEV_COMMIT);
		tagsMap196ReqDurationValues.put(SMF_102_196_REQ_DURATION_V_COMMIT_PLUS_ONE, SMF_102_196_REQ_DURATION_DEV_COMMIT_PLUS_ONE);
		tagsMap196ReqDurationValues.put(SMF_102_196_REQ_DURATION_V_ALLOCATION, SMF_102_196_REQ_DURATION_DEV_ALLOCATION);
		tagsMap196ReqDurationValues.put(SMF_102_196_REQ_DURATION_V_PLAN, SMF_102_196_REQ_DURATION_DEV_PLAN);
		tagsMap196ReqDurationValues.put(SMF_102_196_REQ_DURATION_V_UTIL, SMF_102_196_REQ_DURATION_DEV_UTIL);
		tagsMap196ReqDurationValues.put(SMF_102_196_REQ_DURATION_V_DURATION_TO_FREE_ALL_LOCKS, SMF_102_196_REQ_DURATION_DEV_DURATION_TO_FREE_ALL_LOCKS);
	}
	
	/**
	 * Single-letter codes matched case-sensitively, so "H" gives "HOLDER" but "h" gives null.
	 * These texts are upper case, unlike the lower-case texts of the other value tables.
	 */
	public static final String SMF_102_196_RES_UOW_TYPE_V_HOLDER = "H";
	public static final String SMF_102_196_RES_UOW_TYPE_V_WAITER = "W";
	public static final String SMF_102_196_RES_UOW_TYPE_V_RETAINED_LOCK = "R";
	
	public static final String SMF_102_196_RES_UOW_TYPE_DEV_HOLDER = "HOLDER";
	public static final String SMF_102_196_RES_UOW_TYPE_DEV_WAITER = "WAITER";
	public static final String SMF_102_196_RES_UOW_TYPE_DEV_RETAINED_LOCK = "RETAINED LOCK";
	
	/**
	 * Attached to QW0196HW in tagsMap196MergeValueMapping.
	 */
	public static final HashMap<String, String> tagsMap196ResUowTypeValues;
	static
	{
		tagsMap196ResUowTypeValues = new HashMap<String, String>(3);
		tagsMap196ResUowTypeValues.put(SMF_102_196_RES_UOW_TYPE_V_HOLDER, SMF_102_196_RES_UOW_TYPE_DEV_HOLDER);
		tagsMap196ResUowTypeValues.put(SMF_102_196_RES_UOW_TYPE_V_WAITER, SMF_102_196_RES_UOW_TYPE_DEV_WAITER);
		tagsMap196ResUowTypeValues.put(SMF_102_196_RES_UOW_TYPE_V_RETAINED_LOCK, SMF_102_196_RES_UOW_TYPE_DEV_RETAINED_LOCK);
	}
	
	/**
	 * Holder lock state codes for QW0196HS, decoded by tagsMap196ResStateValues; for example, "01"
	 * gives "reserved".
	 */
	public static final String SMF_102_196_RES_LOCK_STATE_V_RESERVED = "01";
	public static final String SMF_102_196_RES_LOCK_STATE_V_INTENTED_SHARE = "02";
	public static final String SMF_102_196_RES_LOCK_STATE_V_INTENTED_EXCLUSIVE = "03";
	public static final String SMF_102_196_RES_LOCK_STATE_V_SHARED = "04";
	public static final String SMF_102_196_RES_LOCK_STATE_V_UPDATE = "05";
	public static final String SMF_102_196_RES_LOCK_STATE_V_SHARED_INTENT_EXCLUSIVE = "06";
	public static final String SMF_102_196_RES_LOCK_STATE_V_NON_SHARED_UPDATE = "07";
	public static final String SMF_102_196_RES_LOCK_STATE_V_EXCLUSIVE = "08";
	
	public static final String SMF_102_196_RES_LOCK_STATE_DEV_RESERVED = "reserved";
	public static final String SMF_102_196_RES_LOCK_STATE_DEV_INTENTED_SHARE = "intented share";
	public static final String SMF_102_196_RES_LOCK_STATE_DEV_INTENTED_EXCLUSIVE = "intented exclusive";
	public static final String SMF_102_196_RES_LOCK_STATE_DEV_SHARED = "shared";
	public static final String SMF_102_196_RES_LOCK_STATE_DEV_UPDATE = "update";
	public static final String SMF_102_196_RES_LOCK_STATE_DEV_SHARED_INTENT_EXCLUSIVE = "shared intent exclusive";
	public static final String SMF_102_196_RES_LOCK_STATE_DEV_NON_SHARED_UPDATE = "non-shared update";
	public static final String SMF_102_196_RES_LOCK_STATE_DEV_EXCLUSIVE = "exclusive";
		
	public static final HashMap<String, String> tagsMap196ResStateValues;
	static
	{
		tagsMap196ResStateValues = new HashMap<String, String>(8);
		tagsMap196ResStateValues.put(SMF_102_196_RES_LOCK_STATE_V_RESERVED, SMF_102_196_RES_LOCK_STATE_DEV_RESERVED);
		tagsMap196ResStateValues.put(SMF_102_196_RES_LOCK_STATE_V_INTENTED_SHARE, SMF_102_196_RES_LOCK_STATE_DEV_INTENTED_SHARE);
		tagsMap196ResStateValues.put(SMF_102_196_RES_LOCK_STATE_V_INTENTED_EXCLUSIVE, SMF_102_196_RES_LOCK_STATE_DEV_INTENTED_EXCLUSIVE);
		tagsMap196ResStateValues.put(SMF_102_196_RES_LOCK_STATE_V_SHARED, SMF_102_196_RES_LOCK_STATE_DEV_SHARED);
		tagsMap196ResStateValues.put(SMF_102_196_RES_LOCK_STATE_V_UPDATE, SMF_102_196_RES_LOCK_STATE_DEV_UPDATE);
		tagsMap196ResStateValues.put(SMF_102_196_RES_LOCK_STATE_V_SHARED_INTENT_EXCLUSIVE, SMF_102_196_RES_LOCK_STATE_DEV_SHARED_INTENT_EXCLUSIVE);
		tagsMap196ResStateValues.put(SMF_102_196_RES_LOCK_STATE_V_NON_SHARED_UPDATE, SMF_102_196_RES_LOCK_STATE_DEV_NON_SHARED_UPDATE);
		tagsMap196ResStateValues.put(SMF_102_196_RES_LOCK_STATE_V_EXCLUSIVE, SMF_102_196_RES_LOCK_STATE_DEV_EXCLUSIVE);
	}
	
	/**
	 * Holder lock duration codes for QW0196HD; "41" decodes to "commit+1" through
	 * tagsMap196ResLOCKDurationValues.
	 */
	public static final String SMF_102_196_RES_LOCK_DURATION_V_MANUAL = "20";
	public static final String SMF_102_196_RES_LOCK_DURATION_V_MANUAL_PLUS_ONE = "21";
	public static final String SMF_102_196_RES_LOCK_DURATION_V_COMMIT = "40";
	public static final String SMF_102_196_RES_LOCKV_DURATION_V_COMMIT_PLUS_ONE = "41";
	public static final String SMF_102_196_RES_LOCK_DURATION_V_ALLOCATION = "60";
	public static final String SMF_102_196_RES_LOCK_DURATION_V_PLAN = "80";
	public static final String SMF_102_196_RES_LOCK_DURATION_V_UTIL = "81";
	public static final String SMF_102_196_RES_LOCK_DURATION_V_DURATION_TO_FREE_ALL_LOCKS = "FF";
	
	public static final String SMF_102_196_RES_LOCK_DURATION_DEV_MANUAL = "manual";
	public static final String SMF_102_196_RES_LOCK_DURATION_DEV_MANUAL_PLUS_ONE = "manual+1";
	public static final String SMF_102_196_RES_LOCK_DURATION_DEV_COMMIT = "commit";
	public static final String SMF_102_196_RES_LOCK_DURATION_DEV_COMMIT_PLUS_ONE = "commit+1";
	public static final String SMF_102_196_RES_LOCK_DURATION_DEV_ALLOCATION = "allocation";
	public static final String SMF_102_196_RES_LOCK_DURATION_DEV_PLAN = "plan";
	public static final String SMF_102_196_RES_LOCK_DURATION_DEV_UTIL = "util";
	public static final String SMF_102_196_RES_LOCK_DURATION_DEV_DURATION_TO_FREE_ALL_LOCKS = "duration to free all locks";
	
	/**
	 * Decodes QW0196HD values; it holds the same pairs as tagsMap196ReqDurationValues, but in a
	 * separate map.
	 */
	public static final HashMap<String, String> tagsMap196ResLOCKDurationValues;
	static
	{
		tagsMap196ResLOCKDurationValues = new HashMap<String, String>(8);
		tagsMap196ResLOCKDurationValues.put(SMF_102_196_RES_LOCK_DURATION_V_MANUAL, SMF_102_196_RES_LOCK_DURATION_DEV_MANUAL);
		tagsMap196ResLOCKDurationValues.put(SMF_102_196_RES_LOCK_DURATION_V_MANUAL_PLUS_ONE, SMF_102_196_RES_LOCK_DURATION_DEV_MANUAL_PLUS_ONE);
		tagsMap196ResLOCKDurationValues.put(SMF_102_196_RES_LOCK_DURATION_V_COMMIT, SMF_102_196_RES_LOCK_DURATION_DEV_COMMIT);
		tagsMap196ResLOCKDurationValues.put(SMF_102_196_RES_LOCKV_DURATION_V_COMMIT_PLUS_ONE, SMF_102_196_RES_LOCK_DURATION_DEV_COMMIT_PLUS_ONE);
		tagsMap196ResLOCKDurationValues.put(SMF_102_196_RES_LOCK_DURATION_V_ALLOCATION, SMF_102_196_RES_LOCK_DURATION_DEV_ALLOCATION);
		tagsMap196ResLOCKDurationValues.put(SMF_102_196_RES_LOCK_DURATION_V_PLAN, SMF_102_196_RES_LOCK_DURATION_DEV_PLAN);
		tagsMap196ResLOCKDurationValues.put(SMF_102_196_RES_LOCK_DURATION_V_UTIL, SMF_102_196_RES_LOCK_DURATION_DEV_UTIL);
		tagsMap196ResLOCKDurationValues.put(SMF_102_196_RES_LOCK_DURATION_V_DURATION_TO_FREE_ALL_LOCKS, SMF_102_196_RES_LOCK_DURATION_DEV_DURATION_TO_FREE_ALL_LOCKS);
	}
	
	// This values are applicable to specific (the value is used as is key)
	public static final HashMap<String, HashMap<String, String>> tagsMap196MergeValueMapping;
	
	static
	{
		// This block must follow the six blocks that fill the inner maps it references; static
		// initializers run top to bottom, so if it came earlier it would store null values.
		tagsMap196MergeValueMapping = new HashMap<String, HashMap<String, String>>(6);
		// Keys are raw identifiers, not renamed names, so a lookup must use QW0196WS rather than
		// "header-requested_state". For example, QW0196WS with raw "05" decodes through
		// tagsMap196ReqStateValues to "update".
		tagsMap196MergeValueMapping.put(SMF_102_196_REQUESTED_FUNCTION, tagsMap196ReqFunctionValues);
		tagsMap196MergeValueMapping.put(SMF_102_196_REQUESTED_STATE, tagsMap196ReqStateValues);
		tagsMap196MergeValueMapping.put(SMF_102_196_REQUESTED_DURATION, tagsMap196ReqDurationValues);
		tagsMap196MergeValueMapping.put(SMF_102_196_RES_UOW_TYPE, tagsMap196ResUowTypeValues);
		tagsMap196MergeValueMapping.put(SMF_102_196_RES_LOCK_STATE, tagsMap196ResStateValues);
		tagsMap196MergeValueMapping.put(SMF_102_196_RES_LOCK_DURATION, tagsMap196ResLOCKDurationValues);
	}
	
	/*******************************************************************************
	  != = = = = SMF SPECIAL FORMAT VALUES
	  != =
	  ********************************************************************************/
	public static final String SPECIAL_FORMAT_BINARY = "1";
	/**
	 * Format markers are held as the text "1" and "2", with int twins 1 and 2; tagsSpecialFormat
	 * stores the text form, so Integer.parseInt on a stored marker gives the matching _I constant.
	 */
	public static final String SPECIAL_FORMAT_HEX = "2";
	public static final int SPECIAL_FORMAT_BINARY_I = 1;
	public static final int SPECIAL_FORMAT_HEX_I = 2;
	
	/**
	 * Maps identifiers to a format marker: QW0196WF to "1" (binary) and every other key to "2"
	 * (hex). get on an unlisted identifier such as QW0172WP returns null.
	 */
	public static final HashMap<String, String> tagsSpecialFormat;
	static
	{
		// Twenty-three puts follow, matching the starting size of 23, which does not limit the
		// map.
		tagsSpecialFormat = new HashMap<String, String>(23);
		
		// The unqualified SPECIAL_FORMAT_HEX here and SmfConstants.SPECIAL_FORMAT_HEX below are
		// the same constant.
		tagsSpecialFormat.put(SMF_102_172_RES_CONS_TOKEN_BLOCKER, SPECIAL_FORMAT_HEX);
		tagsSpecialFormat.put(SMF_102_172_RES_WAITER_STMT_ID_BLOCKER, SmfConstants.SPECIAL_FORMAT_HEX);
		tagsSpecialFormat.put(SMF_102_172_RES_TYPE_BLOCKER, SmfConstants.SPECIAL_FORMAT_HEX);
		tagsSpecialFormat.put(SMF_102_172_RES_QW0172HF_BLOCKER, SmfConstants.SPECIAL_FORMAT_HEX);
		tagsSpecialFormat.put(SMF_102_172_RES_UNIQUENESS_VALUE_BLOCKER, SmfConstants.SPECIAL_FORMAT_HEX);
		tagsSpecialFormat.put(SMF_102_172_RES_CONS_TOKEN_WAITER, SmfConstants.SPECIAL_FORMAT_HEX);
		tagsSpecialFormat.put(SMF_102_172_RES_WAITER_STMT_ID_WAITER, SmfConstants.SPECIAL_FORMAT_HEX);
		tagsSpecialFormat.put(SMF_102_172_RES_TYPE_WAITER, SmfConstants.SPECIAL_FORMAT_HEX);
		tagsSpecialFormat.put(SMF_102_172_RES_EB_PTR_WAITER, SmfConstants.SPECIAL_FORMAT_HEX);
		tagsSpecialFormat.put(SMF_102_172_RES_WORTH_WAITER, SmfConstants.SPECIAL_FORMAT_HEX);
		tagsSpecialFormat.put(SMF_102_172_RES_QW0172WG_WAITER, SmfConstants.SPECIAL_FORMAT_HEX);
		tagsSpecialFormat.put(SMF_102_172_RES_UNIQUENESS_VALUE_WAITER, SmfConstants.SPECIAL_FORMAT_HEX);
		
		// From here the entries are QW0172KR and the 196 fields; because 172 keys start with
		// QW0172 and 196 keys with QW0196, the two record kinds never share a key in this map.
		tagsSpecialFormat.put(SMF_102_172_RES_RESOURCE_ID, SmfConstants.SPECIAL_FORMAT_HEX);
		tagsSpecialFormat.put(SMF_102_196_RES_OWNING_WORK_UNIT, SmfConstants.SPECIAL_FORMAT_HEX);
		tagsSpecialFormat.put(SMF_102_196_RES_STMT_ID, SmfConstants.SPECIAL_FORMAT_HEX);
		tagsSpecialFormat.put(SMF_102_196_RES_STMT_TYPE, SmfConstants.SPECIAL_FORMAT_HEX);
		tagsSpecialFormat.put(SMF_102_196_LOCK_HASH_VALUE, SmfConstants.SPECIAL_FORMAT_HEX);		
		tagsSpecialFormat.put(SMF_102_196_RESOURCE_ID, SmfConstants.SPECIAL_FORMAT_HEX);
		tagsSpecialFormat.put(SMF_102_196_REQUESTED_OWNING_WORK_UNIT, SmfConstants.SPECIAL_FORMAT_HEX);
		tagsSpecialFormat.put(SMF_102_196_WTR_STMT_ID, SmfConstants.SPECIAL_FORMAT_HEX);	
		// This is the single binary entry; every other put uses the hex marker.
		tagsSpecialFormat.put(SMF_102_196_REQUESTED_FLAGS, SmfConstants.SPECIAL_FORMAT_BINARY);
		tagsSpecialFormat.put(SMF_102_196_WTR_STMT_TYPE, SmfConstants.SPECIAL_FORMAT_HEX);
		tagsSpecialFormat.put(SMF_102_196_RES_LOCK_FLAGS, SmfConstants.SPECIAL_FORMAT_HEX);
	}
}
