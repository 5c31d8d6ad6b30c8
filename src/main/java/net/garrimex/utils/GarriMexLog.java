/*
 * Wraps android.util.Log so each message is cut into pieces of at most 3072 characters and tagged
 * with the caller's source file and line. The e, i and json methods run the text through splitStr,
 * then call getTAG for every piece, which walks the current stack past this class's and Thread's
 * frames. Error and JSON output appear only after initLog(true) sets the shared DEBUG flag, while
 * i always logs. JSON strings first pass through getFormatJson and formatJson, which add a tag
 * header, line breaks and tab indentation.
 */
package net.garrimex.utils;

import android.text.TextUtils;
import android.util.Log;

public class GarriMexLog {
	/**
	 * Shared switch read by e, json and l; false until initLog sets it.
	 */
	private static boolean DEBUG;
	private static final int MAX_LENGTH = 3 * 1024;

	private static void addIndentBlank(StringBuilder sb, int indent) {
		for (int i = 0; i < indent; ++i) {
			sb.append('\t');
		}
	}

	/**
	 * Passes an empty tag, so the log tag is a single space before ">> (File.java:line)" rather
	 * than the default prefix.
	 */
	public synchronized static void e(String msg) {
		e("", msg);
	}

	/**
	 * Re-indents JSON in one pass, tracking whether it is inside a string so brackets and commas
	 * there are copied unchanged; a backslash before a quote keeps that quote from toggling the
	 * state. Example: {"a":1,"b":[2]} becomes a tab line, {, then tab "a":1, and a break, tab
	 * "b":[, two tabs 2, tab ], and } plus a newline.
	 */
	private static String formatJson(String json) {
		if (json == null || "{}".equals(json) || json.isEmpty()) {
			return "";
		}
		char last = '\0';
		StringBuilder buffer = new StringBuilder();
		boolean inQuotation = false;
		int indentCount = 0;
		try {
			for (int i = 0; i < json.length(); ++i) {
				char c = json.charAt(i);
				switch (c) {
					case '[':
					case '{':
						if (0 == i) {
							buffer.append("\t").append("\n");
						}
						buffer.append(c);
						if (!inQuotation) {
							buffer.append('\n');
							addIndentBlank(buffer, ++indentCount);
						}
						break;
					case ',':
						buffer.append(c);
						if (last != '\\' && !inQuotation) {
							buffer.append('\n');
							addIndentBlank(buffer, indentCount);
						}
						break;
					case '}':
					case ']':
						if (!inQuotation) {
							buffer.append('\n');
							addIndentBlank(buffer, --indentCount);
						}
						buffer.append(c);
						if (i == json.length() - 1) {
							buffer.append("\n");
						}
						break;
					case '"':
						if (last != '\\') {
							inQuotation = !inQuotation;
						}
						buffer.append(c);
						break;
					default:
						buffer.append(c);
						break;
				}
				last = c;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer.toString();
	}

	/**
	 * Puts a tab line and the tag before the first string and a tab line after the last, with each
	 * formatted string in between.
	 */
	private static String getFormatJson(String tag, String... jsons) {
		if (null == jsons || jsons.length == 0) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < jsons.length; i++) {
				if (i == 0) {
					// header
					sb.append("\t").append("\n");
					sb.append(tag).append("\n");
				}
				sb.append(formatJson(jsons[i]));
				if (i == jsons.length - 1) {
					// footer
					sb.append("\t").append("\n");
				}
			}
			return sb.toString();
		}
	}

	/**
	 * Returns "<tag> >> (File.java:line)" for the first frame that is neither native nor in Thread
	 * or this class, which is the code that called the logger, or "" if there is none.
	 */
	private synchronized static String getTAG(String... tag) {
		StringBuilder tagBuilder = new StringBuilder();
		for (StackTraceElement stackTraceElement : Thread.currentThread().getStackTrace()) {
			if (!stackTraceElement.isNativeMethod()
					&& !stackTraceElement.getClassName().equals(Thread.class.getName())
					&& !stackTraceElement.getClassName().equals(GarriMexLog.class.getName())) {
				String logTag = "GarriMex ";
				// Only the first tag is used; without one the prefix is "GarriMex ".
				if (null != tag && tag.length > 0) {
					logTag = String.format("%s ", tag[0]);
				}
				tagBuilder.append(logTag).append(">> ").append("(")
						.append(stackTraceElement.getFileName())
						.append(":").append(stackTraceElement.getLineNumber())
						.append(")");
				return tagBuilder.toString();
			}
		}
		return "";
	}

	public synchronized static void i(String tag, String msg) {
		if (!TextUtils.isEmpty(msg)) {
			String[] msgArray = splitStr(msg);
			for (String currentMsg : msgArray) {
				String TAG = getTAG(tag);
				Log.i(TAG, currentMsg);
			}
		}
	}

	/**
	 * Each piece is tagged by getTAG without a tag, so the tag argument shows up only as the
	 * header line inside the text.
	 */
	public synchronized static void json(String tag, String... infoArray) {
		if (DEBUG && infoArray != null) {
			String TAG = getTAG();
			String info = getFormatJson(tag, infoArray);
			try {
				String[] msgArray = splitStr(info);
				for (String msg : msgArray) {
					Log.d(getTAG(), msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, e.toString());
			}
		}
	}

	public static void initLog(boolean DEBUG) {
		GarriMexLog.DEBUG = DEBUG;
	}

	public static void l(String tag, boolean show) {
		if (DEBUG) {
			String TAG = getTAG();
		}
	}

	/**
	 * Cuts msg into consecutive substrings of MAX_LENGTH characters, the last taking the rest;
	 * 7000 characters gives 7000/3072+1 = 3 pieces of 3072, 3072 and 856. Any exception yields an
	 * empty array, so nothing is logged.
	 */
	private static String[] splitStr(String msg) {
		try {
			int maxLength = MAX_LENGTH;
			int msgLength = msg.length();
			int pieceCount = msgLength / maxLength + 1;
			String[] msgArray = new String[pieceCount];
			int start = 0;
			for (int i = 0; i < msgArray.length; i++) {
				if (start + maxLength < msgLength) {
					msgArray[i] = msg.substring(start, start + maxLength);
					start = start + maxLength;
				} else {
					msgArray[i] = msg.substring(start, msgLength);
					start = msgLength;
				}
			}
			return msgArray;
		} catch (Exception e) {
			e.printStackTrace();
			return new String[]{};
		}
	}

	public synchronized static void e(String tag, String msg) {
		if (DEBUG && !TextUtils.isEmpty(msg)) {
			String[] msgArray = splitStr(msg);
			for (String currentMsg : msgArray) {
				Log.e(getTAG(tag), currentMsg);
			}
		}
	}
}
