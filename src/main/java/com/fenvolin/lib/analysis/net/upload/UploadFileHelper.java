/*
 * Uploads one local file as a multipart form part, together with signing parameters. uploadFile
 * builds the body and request. createUploadParams reads the app name, version and user id from
 * shared static holders and computes two uppercase MD5 values: check, over those fields plus the
 * fixed checkPrivate code, and fileCheck, over the file's MD5 chained with check. The file is read
 * fully into memory for that second hash, and the finished request goes to HttpExecManager with
 * the caller's handler.
 */
package com.fenvolin.lib.analysis.net.upload;

import android.content.Context;

import com.fenvolin.lib.analysis.net.HttpExecManager;
import com.fenvolin.lib.analysis.net.form.FilePart;
import com.fenvolin.lib.analysis.net.form.MultipartBody;
import com.fenvolin.lib.analysis.net.handler.FileEncrptResponseHandler;
import com.fenvolin.lib.analysis.net.request.FormUploadRequest;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.analysis.util.HexBin;
import com.fenvolin.lib.statistics.AnalysisCommonHeader;
import com.fenvolin.lib.statistics.AppContextHolder;
import com.fenvolin.lib.statistics.CommonParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadFileHelper {
    /**
     * Fixed code appended last to the check text, and through check also folded into fileCheck.
     */
    private static final String checkPrivate = "CHECK_PRIVATE_PLACEHOLDER";

    public static void uploadFile(Context context, String filepath, String url, FileEncrptResponseHandler handler) {
        uploadFile(context, new File(filepath), url, handler);
    }
    
    public static void uploadFile(Context context, File file, String url, FileEncrptResponseHandler handler) {
        // A null or missing file makes this a no-op: no request is sent and the handler is not
        // called.
        if(file != null && file.exists()) {
            FilePart part = new FilePart(getFormKey(), file);
            MultipartBody body = new MultipartBody();
            body.addPart(part);
            FormUploadRequest formupload = new FormUploadRequest(context, url, body);
            // Parameters are computed when the request is built, so they reflect the file content
            // and user id at that moment.
            formupload.addParams(createUploadParams(file));
            HttpExecManager.doRequest(formupload, handler);
        }
    }
    
    private static Map<String, String> createUploadParams(File file) {
        Map<String, String> params = new HashMap<String, String>();
        // Falls back to a fixed name when no application context has been set.
        String appName = AppContextHolder.context == null ? "weishop" : AppContextHolder.context.getPackageName();
        String appVersion = AnalysisCommonHeader.getAppVersion(AppContextHolder.context);
        // Any exception leaves the map holding only the entries put so far, and that map is still
        // returned and sent.
        try {
            params.put("appName", appName);
            params.put("platform", "android");
            params.put("version", appVersion);
            params.put("userid", CommonParams.userId);
            // The platform passed to the hash is the same literal that is put above, so the hash
            // and the sent field agree.
            String check = getCheckString(appName, "android", appVersion, CommonParams.userId, checkPrivate);
            params.put("check", check);
            // getFileCheckString takes a list of maps holding raw bytes under "filebody"; here the
            // list holds only this one file.
            List<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();
            Map<String, Object> fileMap = new HashMap<String, Object>();
            fileMap.put("filebody", getBytesFromFile(file));
            fileList.add(fileMap);
            String fileCheck = getFileCheckString(fileList, check);
            params.put("fileCheck", fileCheck);
        } catch (Exception e) {
        } 
        return params;
    }
    
    
    /**
     * Form field name under which the file part is sent.
     */
    public static String getFormKey() {
        return "file";
    }
    
    /**
     * Reads the whole file into memory in 1000-byte chunks. Returns null for a null file, or when
     * reading throws an IOException, which is logged.
     */
    public static byte[] getBytesFromFile(File file){  
        byte[] b = null;
        if(file == null) {
            return b;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
             
            byte[] b1 = new byte[1000];
             
            int l = 0; 
            while ((l=fis.read(b1))!=-1) {
                bos.write(b1, 0, l);
            }
            fis.close();
            bos.close();
            b=bos.toByteArray();  
        } catch (IOException e) {
            CommonUtil.getDefaultLogger().e("getBytesFromFile error", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return b;
    } 
   
    /**
     * 取得一个文件的大小
     * @throws Exception
     */
    private static long getFileSize(File file) throws Exception{
    	long size = 0;
    	// Returns 0 when the file does not exist; otherwise returns the count that available()
    	// reports on a newly opened stream.
    	if(file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            size = fis.available();
    	} 
    	return size;
    }
    
    
	/**
	 * (加密字符串：MD5(appName$%^platform$%^version$%^user_id$%^checkCode))
	 * 
	 * @param appName		应用名称
	 * @param platform		平台
	 * @param ver			应用版本
	 * @param privateCode 	私钥
	 */
	public static String getCheckString(String appName, String platform, String ver,
			String user_id, String privateCode) {
		// Joins the five values with the separator $%^ in a fixed order. For appName a, platform
		// android, version 1 and user u, the hashed text is a$%^android$%^1$%^u$%^ followed by the
		// private code. Changing the order or the separator changes every check value.
		StringBuilder buffer = new StringBuilder();
		buffer.append(appName).append("$%^").append(platform).append("$%^")
				.append(ver).append("$%^").append(user_id).append("$%^")
				.append(privateCode);
		return stringMD5(buffer.toString()).toUpperCase();
	}

	/**
	 * MD5加密字符串，并返回一个字符串结果
	 */
	public static String stringMD5(String str) {
		// Hashes the text bytes in the platform default charset and returns HexBin's encoding of
		// the 16-byte digest, or logs and returns null when MD5 is unavailable.
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			digest = md.digest();
			return hexToString(digest);
		} catch (NoSuchAlgorithmException e) {
		    CommonUtil.getDefaultLogger().e(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Streams the input through MD5 in 1024-byte blocks and closes it in every case; returns null
	 * for a null stream or for any read or digest failure.
	 */
	public static String getFileMD5(InputStream fs) {
	    if(fs == null) {
	        return null;
	    }
        int read = 0;
        byte[] b = new byte[1024];
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            while ((read = fs.read(b, 0, 1024)) != -1) {
                md5.update(b, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // BigInteger with signum 1 reads the digest as an unsigned number, so a set high bit does
        // not produce a minus sign.
        return new BigInteger(1, md5.digest()).toString(16);
    }

	
	/**
	 * Each file's MD5 is uppercased and followed by $%^, then checkCode is appended and the whole
	 * text is hashed and uppercased. For one file the hashed text is FILEMD5$%^CHECK, and
	 * reordering the list changes the result.
	 */
	public static String getFileCheckString(List<Map<String, Object>> fileList, String checkCode) {
	    StringBuilder buffer = new StringBuilder();
	    for(int i=0; i<fileList.size(); i++) {
	        Map<String, Object> fileInfo = fileList.get(i);
	        String fileMd5 = getFileMD5(new ByteArrayInputStream((byte[])fileInfo.get("filebody")));
            buffer.append(fileMd5.toUpperCase()).append("$%^");
	    }
	    buffer.append(checkCode);
	    String fullString = buffer.toString();
	    return stringMD5(fullString).toUpperCase();
	}
	
	/**
	 * Delegates the digest-to-text step used by stringMD5 to HexBin.
	 */
	public static String hexToString(byte[] bytes) {
        return new String(HexBin.encode(bytes));
    }
}
