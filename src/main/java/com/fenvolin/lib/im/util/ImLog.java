/*
 * Static logging front end for the IM code: each public method picks a level and a tag and passes
 * them to printLog, which prefixes the message with the tag and forwards it to one shared Logger
 * obtained from ImLoggerFactory under the name "kdim". The general methods use TAG_COMMON, while
 * the logX helpers route through debugTagged or errorTagged with a topic tag. debugTagged only
 * prints tags registered in KNOWN_TAGS by the static block, so a new topic tag has to be added
 * there as well as declared.
 */
package com.fenvolin.lib.im.util;

import com.fenvolin.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ImLog {

	public static final boolean DEBUG = false;

	private static final String TAG_COMMON = "imCommon";
	private static final String TAG_ROAMING = "imRoaming";
	private static final String TAG_UNREAD = "imUnread";
	private static final String TAG_CONTACT = "imContact";
	private static final String TAG_CONVER = "imConver";
	private static final String TAG_INPUT_STATE = "imInputState";
	private static final String TAG_REPLY = "imReply";
	private static final String TAG_DB = "imDB";
	private static final String TAG_SEARCH = "imSearch";
	private static final String TAG_RECENT = "imRecent";
	private static final String TAG_GROUP = "imGroup";
	private static final String TAG_DEV_STUCK = "devStuck";
	
	/**
	 * Level codes are only compared in printLog's switch; a value outside 0..4 falls to the
	 * default branch and logs at info.
	 */
	private static final int LEVEL_VERBOSE = 0x0;
	private static final int LEVEL_INFO = 0x1;
	private static final int LEVEL_DEBUG = 0x2;
	private static final int LEVEL_WARN = 0x3;
	private static final int LEVEL_ERROR = 0x4;

	/**
	 * Shared by every method and created when the class is first loaded, so ImLoggerFactory is
	 * called before any message can be logged.
	 */
	private static Logger LOGGER = ImLoggerFactory.getLogger("kdim");

	/**
	 * Allow list read by debugTagged, filled only in the static block with the twelve tags below;
	 * contains is a linear scan over them.
	 */
	private static List<String> KNOWN_TAGS = new ArrayList<String>();

	static {
		KNOWN_TAGS.add(TAG_COMMON);
		KNOWN_TAGS.add(TAG_ROAMING);
		KNOWN_TAGS.add(TAG_UNREAD);
		KNOWN_TAGS.add(TAG_CONTACT);
		KNOWN_TAGS.add(TAG_INPUT_STATE);
		KNOWN_TAGS.add(TAG_REPLY);
		KNOWN_TAGS.add(TAG_CONVER);
		KNOWN_TAGS.add(TAG_DB);
		KNOWN_TAGS.add(TAG_SEARCH);
		KNOWN_TAGS.add(TAG_RECENT);
		KNOWN_TAGS.add(TAG_GROUP);
		KNOWN_TAGS.add(TAG_DEV_STUCK);
	}

	/**
	 * Builds the line as tag + "->" + msg, so tag imDB and msg "open" give "imDB->open"; a null
	 * msg appends the text "null". Only the error and warn branches hand the Throwable to the
	 * logger, and at info, debug and verbose it is not forwarded.
	 */
	private static void printLog(int level, String tag, String msg, Throwable e) {
		StringBuilder sb = new StringBuilder(5);
		sb.append(tag);
		sb.append("->");
		sb.append(msg);
		switch (level) {
		case LEVEL_ERROR:
			if (e == null) {
				LOGGER.e(sb.toString());
			} else {
				LOGGER.e(sb.toString(), e);
			}
			break;
		case LEVEL_WARN:
			if(e == null) {
				LOGGER.w(sb.toString());
			} else {
				LOGGER.w(sb.toString(), e);
			}
			break;
		case LEVEL_DEBUG:
			LOGGER.d(sb.toString());
			break;
		case LEVEL_INFO:
			LOGGER.i(sb.toString());
			break;
		case LEVEL_VERBOSE:
			LOGGER.v(sb.toString());
			break;
		default:
			LOGGER.i(sb.toString());
		}
	}
	
	public static void verbose(String msg) {
		printLog(LEVEL_VERBOSE, TAG_COMMON, msg, null);
	}

	public static void info(String msg) {
		printLog(LEVEL_INFO, TAG_COMMON, msg, null);
	}

	/**
	 * The Throwable reaches printLog, but at LEVEL_INFO printLog does not pass it on.
	 */
	public static void info(String msg, Throwable e) {
		printLog(LEVEL_INFO, TAG_COMMON, msg, e);
	}

	/** Short form of info. */
	public static void i(String msg) {
		info(msg);
	}

	/** Short form of debug. */
	public static void d(String msg) {
		debug(msg);
	}

	/**
	 * Goes through debugTagged rather than printLog, so it is subject to the KNOWN_TAGS check;
	 * TAG_COMMON is registered, so the message prints.
	 */
	public static void debug(String msg) {
		debugTagged(TAG_COMMON, msg);
	}

	public static void warn(String msg) {
		printLog(LEVEL_WARN, TAG_COMMON, msg, null);
	}

	public static void warn(String msg, Throwable e) {
		printLog(LEVEL_WARN, TAG_COMMON, msg, e);
	}

	public static void error(String msg) {
		printLog(LEVEL_ERROR, TAG_COMMON, msg, null);
	}

	public static void error(String msg, Throwable e) {
		printLog(LEVEL_ERROR, TAG_COMMON, msg, e);
	}

	private static void debugTagged(String tag, String msg) {
		// Tags missing from KNOWN_TAGS are dropped without output; every tag this class passes in
		// is registered.
		if (!KNOWN_TAGS.contains(tag)) {
			return;
		}
		printLog(LEVEL_DEBUG, tag, msg, null);
	}

	/**
	 * Unlike debugTagged, this skips the KNOWN_TAGS check.
	 */
	private static void errorTagged(String tag, String msg) {
		printLog(LEVEL_ERROR, tag, msg, null);
	}

	public static void logReply(String msg) {
		debugTagged(TAG_REPLY, msg);
	}

	public static void logConver(String msg) {
		debugTagged(TAG_CONVER, msg);
	}

	public static void logContact(String msg) {
		debugTagged(TAG_CONTACT, msg);
	}

	public static void logDB(String msg) {
		debugTagged(TAG_DB, msg);
	}

	/**
	 * The only topic helper that logs at error level, and it prints whatever is in KNOWN_TAGS.
	 */
	public static void logDBError(String msg) {
		errorTagged(TAG_DB, msg);
	}

	public static void logGroup(String msg) {
		debugTagged(TAG_GROUP, msg);
	}

	public static void logInputState(String msg) {
		debugTagged(TAG_INPUT_STATE, msg);
	}

	public static void logRecent(String msg) {
		debugTagged(TAG_RECENT, msg);
	}

	public static void logRoaming(String msg) {
		debugTagged(TAG_ROAMING, msg);
	}

	public static void logSearch(String msg) {
		debugTagged(TAG_SEARCH, msg);
	}
	
	public static void logDevStuck(String msg) {
		debugTagged(TAG_DEV_STUCK, msg);
	}

	public static void logUnread(String msg) {
		debugTagged(TAG_UNREAD, msg);
	}

}
