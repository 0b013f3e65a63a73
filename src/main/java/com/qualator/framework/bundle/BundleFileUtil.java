/*
 * Manages the files behind plugin bundles on the device. It reads the static and installed plugin
 * lists from JSON config into maps keyed by package name, and writes the installed list back. It
 * unpacks native .so libraries from plugin archives for the device ABI, falling back to armeabi,
 * and deletes install directories for removed or outdated versions. getPlatformType caches the
 * chosen ABI in one static field for the life of the process. Most methods log and report failures
 * through MonitorHelper instead of throwing, so callers get an empty map, null or false.
 */
package com.qualator.framework.bundle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.qualator.framework.dync.DyncManager;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.monitor.IMonitor;
import com.qualator.framework.monitor.MonitorHelper;
import com.qualator.framework.runtime.RuntimeVariables;
import com.qualator.framework.util.ZLogger;
import com.qualator.framework.util.ZUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BundleFileUtil {
	
	private static final ZLogger logger = ZLogger.getDefaultLogger();
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes; checkAndClearInvalidBundleCache uses this as the
	 * threshold for both free disk and free memory, and going below it only sends a monitor
	 * report.
	 */
	private static final long LOWER_DISK_SIZE = 50 * 1024 * 1024;//50M
	/**
	 * Holds the ABI chosen by getPlatformType; once set to a non-empty value it is never worked
	 * out again in this process, and it is only read or written inside that synchronized method.
	 */
	private static String mPlatformType;
	
	/**
	 * Only static methods, so instances are blocked.
	 */
	private BundleFileUtil() {
		
	}
	
	/**
	 * 读取静态插件，包括插件信息和研发配置的文件名
	 */
	public static Map<String, PluginInfo> readStaticPlugins(Context context, String configContent) {
		// Entries are added one at a time, so an exception part-way through returns the plugins
		// parsed before it, not an empty map.
		Map<String, PluginInfo> plugins = new HashMap<String, PluginInfo>();

		try {
			// Null or empty config gives an empty map and sends no monitor report.
			if (TextUtils.isEmpty(configContent)) {
				logger.e("Configuration information is empty");
				return plugins;
			}
			
			JSONObject configRoot = new JSONObject(configContent);
			// getJSONArray throws when the "bundle" key is missing; the catch below turns that
			// into an empty result plus a report.
			JSONArray bundles = configRoot.getJSONArray("bundle"); //bundle数组信息
			for (int i = 0; i < bundles.length(); i++) {
				JSONObject bundleObj = bundles.getJSONObject(i);
				PluginInfo plugin = PluginInfo.parse(bundleObj); //插件信息
				if (null == plugin || plugin.isInvalid()) {
					logger.e("Configuration is invalid，plugin:" + (null == plugin ? "parser error" : plugin.toString()));
					continue;
				}
				
				// A static bundle has no path without this name, so an entry lacking it is dropped
				// even if its PluginInfo is valid.
				String soFileName = bundleObj.optString("fileName");
				if (TextUtils.isEmpty(soFileName)) {
					logger.e("Static bundle must specify a file name");
					continue;
				}
				
				plugin.soLibFileName = soFileName;
				plugin.archiveFilePath = getStaticFilePath(context, plugin, bundleObj.optString("fileName"));
				// Keyed by package name, so a later entry with the same package replaces an
				// earlier one.
				plugins.put(plugin.packageName, plugin);
			}
		} catch (Exception e) {
			MonitorHelper.trackFileOperaFail("read static config file error", e);
			MonitorHelper.reportException("read static config file error", e);
			logger.e("read plugins error", e);
		}

		return plugins;
	}

	/**
	 * 读取静态插件，包括插件信息和研发配置的文件名
	 */
	public static Map<String, PluginInfo> readStaticPlugins(Context context, JSONArray bundles) {
		// Follows the same rules as the String overload; a null array throws on length() and ends
		// in the catch, giving an empty map.
		Map<String, PluginInfo> plugins = new HashMap<String, PluginInfo>();
		try {
			for (int i = 0; i < bundles.length(); i++) {
				JSONObject bundleObj = bundles.getJSONObject(i);
				PluginInfo plugin = PluginInfo.parse(bundleObj); //插件信息
				if (null == plugin || plugin.isInvalid()) {
					logger.e("Configuration is invalid，plugin:" + (null == plugin ? "parser error" : plugin.toString()));
					continue;
				}

				String soFileName = bundleObj.optString("fileName");
				if (TextUtils.isEmpty(soFileName)) {
					logger.e("Static bundle must specify a file name");
					continue;
				}

				plugin.soLibFileName = soFileName;
				plugin.archiveFilePath = getStaticFilePath(context, plugin, bundleObj.optString("fileName"));
				plugins.put(plugin.packageName, plugin);
			}
		} catch (Exception e) {
			MonitorHelper.trackFileOperaFail("read static config file error", e);
			MonitorHelper.reportException("read static config file error", e);
			logger.e("read plugins error", e);
		}

		return plugins;
	}
	
	public static Map<String, PluginInfo> readInstalledPlugins(Context context, File configFile) {
		// Returns null, not an empty map, when the file is absent, so callers can tell a missing
		// file from one with no plugins.
		if (null == configFile || !configFile.exists()) {
			return null;
		}

		Map<String, PluginInfo> plugins = new HashMap<String, PluginInfo>();	
		String configStr = null;
		FileInputStream reader = null;
		
		try {
			// The whole file is read with one read call into a buffer sized to the file length,
			// then decoded as UTF-8.
			int len = Long.valueOf(configFile.length()).intValue();
			byte[] buffer = new byte[len];
			reader = new FileInputStream(configFile);
			reader.read(buffer);
			configStr = new String(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != reader) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// A read failure leaves configStr null, which lands here and yields an empty map.
		if (TextUtils.isEmpty(configStr)) {
			return plugins;
		}
		
		try {
			JSONObject configRoot = new JSONObject(configStr);
			JSONArray bundles = configRoot.getJSONArray("bundle");
			int len = bundles.length();
			for (int i = 0; i < len; i++) {
				JSONObject bundleObj = bundles.getJSONObject(i);
				PluginInfo plugin = PluginInfo.parse(bundleObj);
				if (null != plugin) {
					// Plugins marked WILL_UNINSTALL are left out of the result in every process,
					// but only the main process deletes their install directory.
					if (plugin.installStatus == PluginInfo.InstallStatus.WILL_UNINSTALL) {
						//需要删除插件，不能扔进Map中
						logger.d("The bundle should remove, bundle: " + plugin.toString());
						if (ZUtil.isInMainProcess(context)) {
							deleteDirectory(new File(BundleManager.getInstallDir(HostRuntimeArgs.mApplication, plugin)), true);
						}
						continue;
					}
					
					// Unlike the static readers, isInvalid is not checked here; only a null parse
					// result is skipped.
					plugins.put(plugin.packageName, plugin);
				}
			}
		} catch (Exception e) {
			MonitorHelper.trackFileOperaFail("read installed plugins file error", e);
			MonitorHelper.reportException("read installed plugins file error", e);
			logger.e("read installed plugins error", e);
		}

		return plugins;
	}

	public static void updateInstalledPlugins(File configFile, String fileContent) {
		// Writes go ahead only from the main process or the patch process; any other process
		// returns without writing.
		if (!ZUtil.isInMainProcess(HostRuntimeArgs.mApplication) && !DyncManager.isPatchProcess(HostRuntimeArgs.mApplication)) {
			logger.d("Not in the main process, we ignore the update, process:" + ZUtil.getCurProcessName(HostRuntimeArgs.mApplication));
			return;
		}
		// Empty content is never written, so an existing file is not truncated to nothing.
		if (TextUtils.isEmpty(fileContent)) {
			return;
		}

		writeFile(configFile, fileContent);
	}

	/**
	 * 文件写入适用于小文本
	 * @param dstFile
	 * @param content
     */
	public static void writeFile(File dstFile, String content) {
		FileOutputStream writer = null;
		try {
			// FileOutputStream truncates the file before writeStr encodes the text as UTF-8; a
			// failure is logged and reported but not thrown, so the caller cannot see it.
			writer = new FileOutputStream(dstFile); //写文件
			writeStr(writer, content);
		} catch (Exception e) {
			MonitorHelper.trackFileOperaFail("Failed to write file[" + dstFile.getAbsolutePath() + "]", e);
			MonitorHelper.reportException("Failed to write file[" + dstFile.getAbsolutePath() + "]", e);
			logger.e("Failed to write file[" + dstFile.getAbsolutePath() + "]", e);
		} finally {
			if (null != writer) {
				try {
					writer.close();
				} catch (IOException e) {}
			}
		}
	}
	
	public static boolean deleteDirectory(File file, boolean deleteSelf) {
		// The public overload never spares bundle.apk.
		return deleteDirectory(file, deleteSelf, false);
	}
	
	private static boolean deleteDirectory(File file, boolean deleteSelf, boolean excludeBundleApk) {
		// A null, missing or non-directory argument counts as success and nothing is deleted.
		if (null == file || !file.exists() || !file.isDirectory()) {
			return true;
		}
		
		try {
			// If listFiles returns null, files.length throws, and the catch returns false.
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) { 
	                // Subdirectories go through the two-argument overload, so the bundle.apk
	                // exclusion applies only at the top level, and their results are ignored.
	                deleteDirectory(files[i], true);
	            } else {
	            	if (excludeBundleApk && files[i].getName().equals("bundle.apk")) {
	            		//排除 bundle.apk 文件
	            		continue;
	            	}
	            	files[i].delete();
	            }
	        }
			
			if (deleteSelf) {
				// With the exclusion on, the directory itself is kept, since it may still hold
				// bundle.apk, and true is returned.
				if (excludeBundleApk) {
					//排除 bundle.apk 文件
					return true;
				}
				return file.delete();
			}
		} catch (Exception e) {
			MonitorHelper.trackFileOperaFail("delete directory error", e);
			logger.e("delete directory error", e);
			return false;
		}

		// Also reached when some File.delete calls in the loop failed, because their results are
		// not checked.
		return true;
   }
	
	public static String getSoLibPath(Context context){
		// Ends with a separator so a file name can be appended directly, e.g. dataDir
		// "/data/data/x" gives "/data/data/x/lib/".
		return context.getApplicationInfo().dataDir + File.separator + "lib" + File.separator;
	}
		
	public static String getStaticFilePath(Context context, PluginInfo plugin, String filename) {
		// A non-empty filename is required; both readStaticPlugins overloads filter empty names
		// before calling.
		if (TextUtils.isEmpty(filename)) {
			throw new RuntimeException("Static bundle must config file name");
		}
		
		// Lookup order: dataDir/lib/filename, then nativeLibraryDir/filename, then the bundle file
		// path, filled from class-loader resources when absent.
		String filePath = getSoLibPath(context) + filename;
		File file = new File(filePath);
		if (!file.exists()) {
			File libFile = new File(context.getApplicationInfo().nativeLibraryDir, filename);
			if (libFile.exists()) {
				// Directly from the system lib directory
				filePath = libFile.getAbsolutePath();
			} else {
				// From the bundle file, the installation process did not copy the so package
				String bundleFilePath = BundleManager.getBundleFilePath(plugin);
				File saveFile = new File(bundleFilePath);
				try {
					if (!saveFile.exists()) {
						// If copyFileFromLib finds no resource it returns without creating the
						// file, yet filePath is still switched to bundleFilePath.
						copyFileFromLib(context.getClassLoader(), filename, bundleFilePath);
						MonitorHelper.trackDexOptError("The installation process does not copy the so package", plugin);
					}
					filePath = bundleFilePath;
				} catch (IOException e) {
					// On a copy failure the partial file is removed, and filePath keeps the
					// dataDir/lib path from the first step.
					if (saveFile.exists() && !saveFile.delete()) {
						saveFile.delete();
					}
					MonitorHelper.trackFileOperaFail("copy from lib error", e);
					MonitorHelper.reportException("copy from lib error", e);
					logger.e("copy from lib error", e);
				}
			}
		}
		
		return filePath;
	}
	
	public static String readFromInputStream(InputStream inStream) {  
        // Each line is trimmed and blank lines dropped, with no separators kept, so "  {\n
        // \"a\":1 }\n" becomes "{\"a\":1 }", which is enough for JSON config.
        StringBuffer buffer = new StringBuffer();  
        BufferedReader in = null;  
        String line = null;
        
        try {
        	in = new BufferedReader(new InputStreamReader(inStream));
        	while ((line = in.readLine()) != null) {
        		if (line.trim().length() > 0) {
        			buffer.append(line.trim());
        		}
        	}
        } catch (IOException e) {  
        	logger.e("read file error", e); 
        	MonitorHelper.reportException("read file error", e);
        } finally {
        	// Both the reader and the caller's stream are closed here, so the caller must not use
        	// inStream afterwards.
        	if (null != in) {
				try {
					in.close();
				} catch (IOException e) { }
			}
        	if (null != inStream) {
        		try {
					inStream.close();
				} catch (IOException e) { }
        	}
        }  
          
        return buffer.toString();  
    }
	
	/**
	 * 分析拷贝so包
	 * @param zipFile: zip资源包
	 * @param targetDir: so包存储目录
	 */
	public static void depressSoFile(File zipFile, File targetDir) {
		// CPU_ABI is the device's primary ABI; entries under lib/<that ABI>/ are always extracted.
		String targetPlatform = Build.CPU_ABI;
		ZipInputStream inputZip = null;
		try {
			inputZip = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry zipEntryItem;
			String zipEntryName;
			File sdCacheFileItem;
			
			while ((zipEntryItem = inputZip.getNextEntry()) != null) {
				if (!zipEntryItem.isDirectory()) {
					zipEntryName = zipEntryItem.getName();
					// Entry names containing "../" are skipped and not written anywhere.
					if(zipEntryName.contains("../")) {
                        continue;
                    }
					
					if(zipEntryName.startsWith("lib/")) { //取出so包
						// For "lib/arm64-v8a/libfoo.so", i points at the last slash, zenMiddle is
						// "lib/arm64-v8a", the ABI is "arm64-v8a" and the file is
						// targetDir/libfoo.so.
						int i = zipEntryName.lastIndexOf("/");
						if (i > 0) {
							String zenMiddle = zipEntryName.substring(0, i);
							String zenTail = zipEntryName.substring(i + 1, zipEntryName.length());
							String curProcessorArchitecture = zenMiddle.substring(zenMiddle.indexOf("/") + 1, zenMiddle.length());
							sdCacheFileItem = new File(targetDir, zenTail);
							// An armeabi copy is written only if no file of that name exists,
							// while a matching-ABI entry always overwrites, so either entry order
							// ends with the matching-ABI copy when both exist.
							if (targetPlatform.equals(curProcessorArchitecture) 
									|| ("armeabi".equals(curProcessorArchitecture) && !sdCacheFileItem.exists())) {
								// saveInputStreamToFile closes its input, so the no-op close keeps
								// the shared ZipInputStream open for the rest of the loop.
								saveInputStreamToFile(new FilterInputStream(inputZip) {
									@Override
									public void close() {
										// The zip stream stays open for the following entries.
									}
								}, sdCacheFileItem);
								logger.d("Depress so file, so path:" + sdCacheFileItem.getAbsolutePath() + ", sourceFile:" + zipFile.getName());
							}
						}
					}
				}
			}
		} catch (IOException e) {
			MonitorHelper.trackFileOperaFail("depress so file error", e);
			MonitorHelper.reportException("depress so file error", e);
			logger.e("depress so file error", e);
		} finally {
			if (null != inputZip) {
				ZUtil.closeQuiet(inputZip);
			}
		}
	}

	/**
	 * 解压并且移动so库到特定目录
	 * @param plugin
	 * @param soLibDir
     */
	public static void depressSoFiles(PluginInfo plugin, File soLibDir) {
		// No listed names means nothing is extracted.
		if (TextUtils.isEmpty(plugin.soFileNames)) {
			return;
		}
		
		// The names are comma-separated, e.g. "liba.so,libb.so" gives two lookups, each resolved
		// separately below.
		String[] soFileNames = plugin.soFileNames.split(",");
		ZipFile zipFile = null;
		InputStream is = null;
		File targetFile = null;
		
        try {
        	zipFile = new ZipFile(new File(plugin.archiveFilePath));
        	for (String fileName : soFileNames) {
        		targetFile = new File(soLibDir, fileName);
        		String platform = getPlatformType();
        		// With platform "arm64-v8a" and fileName "libfoo.so" the entry looked up is
        		// "lib/arm64-v8a/libfoo.so"; the ABI comes from getPlatformType, not from Build.
        		ZipEntry zipEntry = zipFile.getEntry("lib" + File.separator + platform + File.separator + fileName);
        		// Throwing here skips every remaining name, since the outer catch ends the loop
        		// and reports the failure.
        		if (null != zipEntry && zipEntry.getName().contains("../")) {
        			//防止目录穿越伪造
                    throw new Exception("发现不安全的 zip 文件解压路径！");
                }
        		// If the entry is missing for a non-armeabi platform, the armeabi copy is tried
        		// once; if that is also missing, the name is logged and skipped.
        		if (null == zipEntry && !platform.equalsIgnoreCase("armeabi")) {
        			//如果高级架构特定的 so 包找不到，那降级到 armeabi 架构
        			zipEntry = zipFile.getEntry("lib" + File.separator + "armeabi" + File.separator + fileName);
        		}

				if (null == zipEntry) {
					logger.e("Can't load so file, please check");
					continue;
				}

				try {
					// Because of short-circuiting, the force flag is read, and so consumed, only
					// when the target file already exists; deleting the file then makes the check
					// below extract it again.
					if (targetFile.exists()&&shouldForceUnzipSo(fileName,plugin.packageName)){
						MonitorHelper.reportError("reload flutter so "+ fileName +"  packageName is "+plugin.packageName );
						targetFile.delete();
						targetFile = new File(soLibDir, fileName);
					}
				} catch (Exception e) {
					MonitorHelper.reportException("reload flutter so ", e);
				}
        		// Extraction happens when the file is absent or its length differs from the entry;
        		// getSize returns -1 when the size is unknown, which never equals a file length,
        		// so such entries are always rewritten.
        		if (!targetFile.exists() || zipEntry.getSize() != targetFile.length()) {
        			is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
        			saveInputStreamToFile(is, targetFile);
        			logger.d("save so file[" + fileName + "] to [" + soLibDir + "]");
        		}
        	}
		} catch (Exception e) {
			MonitorHelper.trackFileOperaFail("depress so file error", e);
			MonitorHelper.reportException("depress so file error", e);
			logger.e("depress so file error", e);
		} finally {
			if (null != zipFile) {
				try {
					zipFile.close();
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Resources are looked up through the class loader with the same lib/<platform>/<name> path
	 * and the same armeabi fallback as depressSoFiles.
	 */
	public static void copyFileFromLib(ClassLoader classLoader, String soLibName, String path) throws IOException {
		String platform = getPlatformType();
		InputStream is = classLoader.getResourceAsStream("lib" + File.separator + platform + File.separator + soLibName);
		if (null == is && !platform.equals("armeabi")) {
			is = classLoader.getResourceAsStream("lib" + File.separator + "armeabi" + File.separator + soLibName);
		}
		
		// No resource found is not an error: the method returns and no file is created.
		if (null == is) {
			return;
		}
		
		// saveInputStreamToFile closes is when it finishes.
		saveInputStreamToFile(is, new File(path));
	}
	
	/**
	 * 获取插件so包的平台类型，默认 armeabi
	 * @return
	 */
	private synchronized static String getPlatformType() {
		// Synchronized so concurrent first calls do not work out the value twice; any later call
		// returns the cached value.
		if (!TextUtils.isEmpty(mPlatformType)) {
			return mPlatformType;
		}
		
		// First source is a bundle property holding a JSON array, e.g.
		// "[\"arm64-v8a\",\"armeabi\"]" gives "arm64-v8a"; a bad or empty array falls through to
		// the asset config.
		String platformCfg = (String) RuntimeVariables.getBundleProperty("sPlatformType");
		if (!TextUtils.isEmpty(platformCfg)) {
			try {
				JSONArray platforms = new JSONArray(platformCfg);
				if (platforms.length() > 0) {
					mPlatformType = platforms.getString(0);
					return mPlatformType;
				}
			} catch (Exception e) {
				// 格式有问题，那就查看 /assets/bundle/plugins.cfg
			}
		}
		
		InputStream is = null;
		try {
			is = HostRuntimeArgs.mApplication.getAssets().open("bundle/plugins.cfg");
			String configContent = readFromInputStream(is);
			JSONObject root = new JSONObject(configContent);
			JSONArray pfs = root.optJSONArray("platform");
			if (null != pfs && pfs.length() > 0) {
				mPlatformType = pfs.getString(0);
			}
		} catch (Exception e) {
			// exception, ignore
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (Exception e) {}
			}
		}
		
		// If neither source gave a value, armeabi is used, so the result is never empty.
		mPlatformType = TextUtils.isEmpty(mPlatformType) ? "armeabi" : mPlatformType;
		return mPlatformType;
	}
	
	/**
	 * Shared writer for extraction, copy from lib and saveFile: it creates parent directories,
	 * writes in 1024-byte chunks through the file's channel and always closes the input stream,
	 * even on failure.
	 */
	private static void saveInputStreamToFile(InputStream is, File targetFile) throws IOException {
		FileChannel outputChannel = null;
		FileOutputStream fos = null;

		try {
			File parentFile = targetFile.getParentFile();
			if (null != parentFile) {
				parentFile.mkdirs();
			}

			fos = new FileOutputStream(targetFile);
			outputChannel = fos.getChannel();

			byte[] buffer = new byte[1024];
			int count = 0;
			// A blocking read only returns 0 for a zero-length buffer, so with this 1024-byte
			// buffer the loop ends only at end of stream (-1).
			while ((count = is.read(buffer)) > 0) {
				outputChannel.write(ByteBuffer.wrap(buffer, 0, count));
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// Close failures on the output propagate as IOException, but the input close in the
			// last step is quiet.
			if (null != outputChannel) {
				outputChannel.close();
			}
            if(null!=fos){
                fos.close();
            }
			if (null != is) {
				ZUtil.closeQuiet(is);
			}
		}
	}
	
	/**
	 * 写字符串到文件
	 * @param outputStream
	 * @param content
	 * @throws IOException
	 */
	public static void writeStr(OutputStream outputStream, String content) throws IOException {
		// Delegates with UTF-8 as the encoding.
		writeStr(outputStream, content, "UTF-8");
	}
	
	/**
	 * 写字符串到文件
	 * @param outputStream
	 * @param content
	 * @param encoding
	 * @throws IOException
	 */
	public static void writeStr(OutputStream outputStream, String content, String encoding) throws IOException {
		// Null or empty encoding falls back to UTF-8.
		String encodingWrap = TextUtils.isEmpty(encoding) ? "UTF-8" : encoding;
		Writer writer = new OutputStreamWriter(outputStream, encodingWrap);
		writer.write(content);
		// The writer is flushed but not closed, so outputStream stays open and the caller must
		// close it, as writeFile does.
		writer.flush();
	}
	
	/**
	 * copy文件
	 * @param src
	 * @param dst
	 * @return
	 */
	public static boolean copyFile(File src, File dst) {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		
		try {
			// dst is truncated on open; on failure it may be left partly written.
			fis = new FileInputStream(src);
			bis = new BufferedInputStream(fis);
			fos = new FileOutputStream(dst);
			bos = new BufferedOutputStream(fos);
			int byteCount = 0;
			byte[] buffer = new byte[5 * 1024];//5K
			while ((byteCount = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, byteCount);
			}
			bos.flush();
			// true only after every byte was copied and flushed; any exception is logged, reported
			// and gives false.
			return true;
		} catch (Exception e) {
			MonitorHelper.trackFileOperaFail("copy file error", e);
			MonitorHelper.reportException("copy file error", e);
			logger.e("copy file error", e);
		} finally {
			// Buffered wrappers are closed first so the output buffer is flushed before the raw
			// streams are closed.
			if (null != bis) { try {bis.close();} catch (IOException e) {} }
			if (null != bos) { try {bos.close();} catch (IOException e) {} }
			if (null != fos) { try {fos.close();} catch (IOException e) {} }
			if (null != fis) { try {fis.close();} catch (IOException e) {} }
		}

		return false;
	}
	
	/**
	 * 数据保存到文件
	 * @param path
	 * @param data
	 */
	public static void saveFile(File path, byte[] data) {
		try {
			// Null or empty data returns at once, leaving any existing file unchanged.
			if (null == data || data.length == 0) {
				return;
			}

			// Wrapping the array lets saveFile reuse the same parent-creating writer as the other
			// save paths.
			saveInputStreamToFile(new ByteArrayInputStream(data), path);
		} catch (Exception e) {
			logger.e("save component info error", e);
		}
	}
	
	/**
	 * 从文件读取数据
	 * @param path
	 */
	public static byte[] loadFileData(File path) {
		byte[]data = null;
		// Returns null for a null or missing path, and also when reading fails.
		if (null == path || !path.exists()) {
			return data;
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			data = convertStreamToByte(fis);
		} catch (Exception e) {
			logger.e("load component info error", e);
			MonitorHelper.reportException("load component info error", e);
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {}
			}
		}

		return data;
	}
	
	/**
	 * inputstream转byte数组
	 * @param is
	 * @return
	 */
	private static byte[] convertStreamToByte(InputStream is) {
		// Reads to end of stream in 2048-byte chunks; the stream is not closed here, loadFileData
		// closes it.
		if (null == is) {
			return null;
		}

		byte[] buffer = new byte[2048];
		int count = -1;
		ByteArrayOutputStream baos = null;

		try {
			baos = new ByteArrayOutputStream();
			while ((count = is.read(buffer)) != -1) {
				baos.write(buffer, 0, count);
			}
			// The buffer variable is reused to hold the result, and is set to null when reading
			// fails.
			buffer = baos.toByteArray();
		} catch (Exception e) {
			logger.e("convert stream to string error", e);
			MonitorHelper.reportException("convert stream to string error", e);
			buffer = null;
		} finally {
			if (null != baos) {
				try {
					baos.close();
				} catch (Exception e) {}
			}
		}

		return buffer;
	}
	
	public static void checkAndClearInvalidBundleCache(Map<String, Bundle> preloadBundles, Map<String, Bundle> dymBundles) {
		// With both maps empty, the method returns before the disk and memory checks, so nothing
		// is reported.
		if (preloadBundles.isEmpty() && dymBundles.isEmpty()) {
			return;
		}
		
		// Low space only sends a report; it does not change what is deleted below.
		long diskAvailSize = ZUtil.getAvailableDiskSize();
		logger.v("free disk space:" + (diskAvailSize / 1024 / 1024) + "M");
		if (diskAvailSize < LOWER_DISK_SIZE) {
			MonitorHelper.trackLowSpace(IMonitor.SpaceType.DISK, diskAvailSize);
		}
		
		long memoryAvailSize = ZUtil.getAvailableMemorySize();
		logger.v("free memory space:" + (memoryAvailSize / 1024 / 1024) + "M");
		if (memoryAvailSize < LOWER_DISK_SIZE) {
			MonitorHelper.trackLowSpace(IMonitor.SpaceType.MEMORY, memoryAvailSize);
		}
		
		try {
			// Install layout read here is installDir/<package name>/<version>/; plain files
			// directly under installDir are ignored.
			File installDir = new File(BundleManager.getInstallDir(HostRuntimeArgs.mApplication));
			if (!installDir.exists()) {
				return;
			}
			
			File[] pluginFiles = installDir.listFiles();
			if (null == pluginFiles || pluginFiles.length == 0) {
				return;
			}
			
			for (File pluginFile : pluginFiles) {
				String pluginName = pluginFile.getName();
				if (pluginFile.isFile()) {
					//只处理目录
					continue;
				}
				
				File[] versionFiles = pluginFile.listFiles();
				// The host's own directory keeps only the version matching its current verName;
				// other version directories are deleted.
				if (pluginName.equals(HostRuntimeArgs.mApplication.getPackageName())) {
					//宿主
					if (null != versionFiles && versionFiles.length > 1) {
						String hostCurentVerName = Host.getInstance(HostRuntimeArgs.mApplication).mPluginInfo.verName;
						for (File versionItem : versionFiles) {
							if (!versionItem.isDirectory() || TextUtils.equals(hostCurentVerName, versionItem.getName())) {
								continue;
							}
							//宿主升级后，移除旧版本目录
							if (ZUtil.isInMainProcess(HostRuntimeArgs.mApplication)) {
								deleteDirectory(versionItem, true);
							}
							logger.w("Clear the host installation directory when app upgrade, host:version:" + versionItem.getName());
						}
					}
				} else {
					// A package present in neither map has its whole directory deleted in the main
					// process.
					if (!preloadBundles.containsKey(pluginName) && !dymBundles.containsKey(pluginName)) {
						//插件在配置中都不存在，我们可自动删除
						if (ZUtil.isInMainProcess(HostRuntimeArgs.mApplication)) {
							deleteDirectory(pluginFile, true);
						}
						logger.w("Clear the bundle installation directory when bundle removed, plugin:" + pluginName);
					}
					
					// versionFiles was listed before any deletion above, so the version loop still
					// runs over it; with no bundle found for the name it skips every entry.
					if (null == versionFiles || versionFiles.length <= 0) {
						continue;
					}
					
					for (File versionFile : versionFiles) {
						// The preload map is checked first; the dynamic map is used when the name
						// is missing there or its bundle has no PluginInfo.
						Bundle bundle = preloadBundles.get(pluginName);
						if (null == bundle || bundle.mPluginInfo == null) {
							bundle = dymBundles.get(pluginName);
						}
						// Dynamic plugins are never pruned by version here.
						if (null == bundle || bundle.mPluginInfo == null || bundle.mPluginInfo.isDynamic) {
							continue;
						}
						// Only directories whose names pass isLegalVersion are compared, so stray
						// files and other names are kept.
						if (!versionFile.isDirectory() || !ZUtil.isLegalVersion(versionFile.getName())) {
							continue;
						}
						
						// Only a positive result deletes the version directory; zero or negative
						// leaves it in place.
						int compareRet = ZUtil.compareVersion(ZUtil.getVersionName(bundle.mPluginInfo.verName), versionFile.getName());
						if (compareRet > 0) {
							//我们的插件版本号大于本地存在的版本号，有新版本
							if (ZUtil.isInMainProcess(HostRuntimeArgs.mApplication)) {
								deleteDirectory(versionFile, true);
							}
							logger.w("Clear the bundle installation directory when bundle upgrade" 
									+ ", plugin:" + pluginName + ",version:" + versionFile.getName() + "-" + bundle.mPluginInfo.verName);
						}
					}
				}
			}
			
		} catch (Exception e) {
			logger.e("clear bundle cache error", e);
		}
	}
	public static void markForceUnzipSo(String soName, String packageName, boolean mark) {
		// The key is package name and .so name joined with no separator, e.g. "a.b" and "libx.so"
		// give "a.blibx.so"; apply writes asynchronously.
		HostRuntimeArgs.mApplication.getSharedPreferences("so_load_force_unzip", Context.MODE_PRIVATE)
				.edit()
				.putBoolean(packageName + soName, mark)
				.apply();
	}

	public static boolean shouldForceUnzipSo(String soName, String packageName) {
		// Empty names give false and no preference is touched.
		if (TextUtils.isEmpty(soName) || TextUtils.isEmpty(packageName)) {
			return false;
		}
		SharedPreferences preferences = HostRuntimeArgs.mApplication.getSharedPreferences("so_load_force_unzip" ,Context.MODE_PRIVATE);
		// The flag is one-shot: a true value is removed as it is read, so the next call returns
		// false until markForceUnzipSo sets it again.
		boolean isUnzip = preferences.getBoolean(packageName + soName, false);
		if (isUnzip) {
			preferences.edit()
					.remove(packageName + soName)
					.apply();
		}
		return isUnzip;
	}
}
