/*
 * Static logging front end. Each level method passes the message to a registered LogListener if
 * there is one. Otherwise, when logging is enabled, it writes to Android Log under the global tag
 * joined to the caller's tag with an underscore. On the Log path, formatMessage can also append a
 * timestamped line with the calling class, method, file and line number to a file under external
 * storage. That happens only once a non-empty log directory has been set and logging is enabled,
 * and the write runs in a Runnable handed to a.b. setConfig, setListener and setLogDirectory set
 * the static state that every call reads.
 */
package melrelor.report;

import android.util.Log;

import com.webank.mbank.wejson.WeJson;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportLogger {

	private static boolean enabled;
	private static String tag = "empty";
	private static LogListener listener;
	private static File logFile;
	/**
	 * SimpleDateFormat keeps mutable state, which is why formatNow is synchronized around it.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS");
	private static String logDirectory = "";

	private static synchronized String formatNow() {
		return dateFormat.format(new Date());
	}

	/**
	 * 设置一个监听器，包含各种等级的log，使用者自己决定 如何处理log
	 * eg: 保存到SD卡
	 */
	public interface LogListener{
		void debug(String tag,String message);
		void error(String tag,String message);
		void info(String tag,String message);
		void verbose(String tag,String message);
		void warn(String tag,String message);
	}

	private static String formatMessage(String tag,String message,Throwable e){
		// The message is returned unchanged on every path; the file line is only a side effect.
		if(logDirectory==null||"".equals(logDirectory)) return message;
		if(!enabled) return message;
		StringBuffer buffer = new StringBuffer();
		Throwable tr = new Throwable();
		tr.fillInStackTrace();
		// Index 0 is formatMessage and index 1 the level method, so index 2 is the code that
		// called it. When the call comes through log, that code is log itself.
		StackTraceElement msgStackTace = tr.getStackTrace()[2];
		buffer.append(msgStackTace.getClassName()).append(".").
				append(msgStackTace.getMethodName()).append("(").
				append(msgStackTace.getFileName()).append(": ").
				append(msgStackTace.getLineNumber()).append(")").
				append(" : ").append(message);

		StringBuffer bodyMessage = new StringBuffer();
		// The time and tag are separated by two runs of four spaces.
		bodyMessage.append(formatNow()).append("    ")
		.append("    ").append(tag).append("    ");
		bodyMessage.append(buffer);
		if(e!=null){
			bodyMessage.append(System.getProperty("line.separator"));
			bodyMessage.append(Log.getStackTraceString(e));
		}
		writeLine(bodyMessage.toString());
		return message;
	}


	private static void writeLine(final String line){
		// Lines are dropped when the log file could not be created, because createLogFile then
		// returned null.
		if(logFile != null) {
			appendLine(logFile, line);
		}
	}


	protected static void appendLine(final File logFile,final String line1) {
		com.webank.normal.thread.a.b(new Runnable() {
			@Override
			public void run() {
				PrintWriter logWriter = null;
				try {
					// FileWriter in append mode, opened and closed for every single line.
					logWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
					logWriter.println(line1);
					logWriter.flush();
				} catch (Exception e1) {
					e1.printStackTrace();
				}finally {
					if (logWriter != null) {
						logWriter.close();
					}
				}
			}
		});
	}

	/**
	 *
	 * @param dir logger会将Log 输出到内置SD卡WeBankLog/[dir]文件夹下。默认是空字符串
	 */
	public static void setLogDirectory(String dir){
		logDirectory = dir;
		logFile = createLogFile(dir);
	}


	/**
	 * The file is named from the current time, so each setLogDirectory call starts a new file. It
	 * returns null only when the directory cannot be created; a failed createNewFile is printed
	 * and the File is still returned.
	 */
	protected static File createLogFile(String dir) {
		File cacheDir = new File(PrivacyProxyCall.Proxy.getExternalStorageDirectory() + File.separator
                            + "WeBankLog" + File.separator + dir);
		if(!cacheDir.exists() && !cacheDir.mkdirs()) {return null;}
		String fileName = formatNow() + ".log";
		String path = cacheDir.getPath() + File.separator + fileName;
		File file1 = new File(path);
		if(!file1.exists()){
			try {
				file1.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file1;
	}

	public static void setListener(LogListener listener) {
		ReportLogger.listener = listener;
	}

	public static void setConfig(boolean enabled, String tag) {
		ReportLogger.enabled = enabled;
		ReportLogger.tag = tag;
	}

	public static void verbose(String tag, String message) {
		if (listener!=null){
			listener.verbose(tag,message);
			return;
		}
		// A set listener takes precedence and receives the message even when enabled is false.
		if (enabled) Log.v(ReportLogger.tag + "_" + tag, formatMessage(tag, message, null));
	}

	public static void debug(String tag, String message) {
		if (listener!=null){
			listener.debug(tag,message);
			return;
		}
		if (enabled) Log.d(ReportLogger.tag + "_" + tag, formatMessage(tag, message, null));
	}

	public static void info(String tag, String message) {
		if (listener!=null){
			listener.info(tag,message);
			return;
		}
		if (enabled) Log.i(ReportLogger.tag + "_" + tag, formatMessage(tag, message, null));
	}

	public static void infoJson(String tag, Object json) {
		if (listener != null) {
			// The listener gets the global tag and json.toString(), not the WeJson text. The Log
			// branch uses the caller's tag without the global prefix.
			listener.info(ReportLogger.tag, json.toString());
		} else {
			if (enabled) {
				try {
					Log.i(tag, formatMessage(tag, new WeJson().toJson(json), null));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	public static void warn(String tag, String message) {
		if (listener!=null){
			listener.warn(tag,message);
			return;
		}
		if (enabled) Log.w(ReportLogger.tag + "_" + tag, formatMessage(tag, message, null));
	}

	public static void error(String tag, String message) {
		if (listener!=null){
			listener.error(tag,message);
			return;
		}
		if (enabled) Log.e(ReportLogger.tag + "_" + tag, formatMessage(tag, message, null));
	}

	public static void log(String message) {
		if (listener != null) {
			listener.info(tag, message);
		} else {
			// An empty caller tag gives an Android tag of the global tag followed by a lone
			// underscore.
			info("", message);
		}
	}
}
