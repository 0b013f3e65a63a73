/*
 * Reads a JSON description stored inside a zip archive. The file is opened as a ZipFile, the entry
 * at assets/bundle/bundleInfo.json is read, or the one at META-INF/bundleInfo.json if opening the
 * first throws, and the text from readStreamText is parsed into a JSONObject. Any failure prints
 * its message and yields null, and the zip file is closed in every case.
 */
package framework.fileutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class BundleInfoReader {

	private static final String MANIFEST_INFO_PATH = "assets/bundle/bundleInfo.json";

	private static final String ASSET_INFO_PATH = "META-INF/bundleInfo.json";

	public static JSONObject readBundleInfo(File bundleFile) {

		if (bundleFile == null || !bundleFile.exists()) {
			return null;
		}
		JSONObject defaultBundleInfo = null;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(bundleFile.getAbsolutePath());
			// 获得assets中的BundleInfo，没有时退回META-INF中的
			InputStream in = null;
			try {
				// A missing entry gives null, and getInputStream then throws, which sends control
				// to the fallback entry.
				ZipEntry zipEntry = zipFile.getEntry(MANIFEST_INFO_PATH);

				in = zipFile.getInputStream(zipEntry);
			} catch (Exception e) {
				ZipEntry zipEntry = zipFile.getEntry(ASSET_INFO_PATH);
				in = zipFile.getInputStream(zipEntry);
			}
			// 读取BundleInfo
			String assetsBundleInfo = readStreamText(in);

			// Blank entry content returns null without calling the JSON parser.
			if (assetsBundleInfo == null || assetsBundleInfo.equals("")) {
				return null;
			} else {
				defaultBundleInfo = new JSONObject(assetsBundleInfo);
				return defaultBundleInfo;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return null;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception ignore) {

				}
			}
		}
	}

	/**
	 * An IOException ends reading quietly and the text read so far is returned; the reader and the
	 * given stream are both closed.
	 */
	public static String readStreamText(InputStream in) {
		BufferedReader reader = null;
		StringBuffer data = new StringBuffer();
		try {
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are trimmed, blank ones dropped, and the rest joined with no separator.
				// Bytes are decoded as UTF-8.
				if (line.trim().length() > 0)
					data.append(line.trim());
			}
		} catch (IOException e) {

		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
		return data.toString();
	}
}
