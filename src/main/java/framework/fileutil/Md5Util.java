/*
 * Computes the MD5 digest of a file as a 32-character lowercase hex string and compares it with an
 * expected value. The path and File overloads lead to getFileMd5(File), which streams the file
 * through MessageDigest in 1024-byte chunks; a missing file or any exception yields an empty
 * string, which the match methods treat as no match.
 */
package framework.fileutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {
	private static final String TAG = "Md5Util";
	private static char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	public static boolean isFileMd5Match(File file, String md5) {
		if (file != null && !isBlank(md5)) {
			String md5File = getFileMd5(file);
			// The comparison is case-sensitive, so the expected value must be lowercase hex to
			// match.
			if (!isBlank(md5File) && md5File.equals(md5)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isPathMd5Match(String sdCardDataPath, String md5) {
		if (isBlank(sdCardDataPath) || isBlank(md5)) {
			return false;
		}
		File file = new File(sdCardDataPath);
		return isFileMd5Match(file, md5);
	}

	public static String getFileMd5(String filePath) {

		if (isBlank(filePath)) {
			return "";
		} else {
			return getFileMd5(new File(filePath));
		}
	}

	public static String getFileMd5(File file) {

		if (file == null || !file.exists()) {
			return "";
		} else {
			try (InputStream stream = new FileInputStream(file)) {
				byte[] bytes = new byte[1024];
				MessageDigest digest = MessageDigest.getInstance("MD5");
				int readSize;
				while ((readSize = stream.read(bytes)) > 0) {
					digest.update(bytes, 0, readSize);
				}
				byte[] md5byte = digest.digest();
				return toHexString(md5byte);
			} catch (Exception e) {
				return "";
			}

		}
	}

	public static String toHexString(byte[] b) throws Exception {
		String md5String = "";
		if (b != null && b.length > 0) {
			StringBuilder stringBuilder = new StringBuilder();
			// Sixteen bytes are converted, the length of an MD5 digest; each byte gives two hex
			// digits, high nibble first, and the 0x0f mask drops the sign bits added when the byte
			// widens to int.
			for (int i = 0; i < 16; i++) {
				stringBuilder.append(HEX_DIGITS[(b[i] >>> 4) & 0x0f]);
				stringBuilder.append(HEX_DIGITS[b[i] & 0x0f]);
			}
			md5String = stringBuilder.toString();
		}
		return md5String;
	}

	public static boolean isBlank(String string) {
		// A string of only whitespace also counts as blank.
		return string == null || "".equals(string.trim());
	}
}
