/*
 * Packs recorded liveness files into a single AES-encrypted container and unpacks them again.
 * Before encryption the layout is a 4-byte big-endian length, a JSON header of that many bytes,
 * then each file's bytes back to back in header order. The header holds livenessType and a file
 * list whose entries give length, fileType and actionType. encryptRecord writes this layout
 * through a CipherOutputStream, while decryptRecord decrypts the whole container to a temp file
 * beside it, reads the header and slices the payload into separate files. encryptBytes and
 * decryptBytes apply the same cipher and key padding to byte arrays.
 */
package com.megvii.meglive_sdk.collector;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import framework.record.RecordFile;
import framework.record.RecordResult;

public class RecordFileCodec {

    private static final String LOG_TAG = RecordFileCodec.class.getSimpleName() + " --> ";
    private static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");

    /**
     * 读取长度
     *
     * @param b 字节
     * @return 长度
     */
    public static int readInt(byte[] b) {
        // Reads the first four bytes as a big-endian int, matching how encryptRecord writes the
        // length; bytes 00 00 01 2C give 300.
        return ((b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF) << 0);
    }

    /**
     * 录制回执，文件获取包括解密和写入等
     *
     * @param file 录制文件
     * @param key  密钥
     * @return RecordResult
     */
    public static RecordResult decryptRecord(File file, String key) {

        // Result codes set below: 1000 when files were extracted, 3000 when the header has no file
        // array or its JSON fails, and 2000 on I/O or any other error.
        RecordResult recordResult = new RecordResult();
        FileInputStream fileInputStream = null;
        CipherOutputStream cipherOutputStream = null;
        FileInputStream fileInputStream2 = null;
        FileOutputStream newFileOutputStream = null;
        File tempFile = null;

        try {
            //创建Cipher
            Cipher cipher = createCipher(key, Cipher.DECRYPT_MODE);
            fileInputStream = new FileInputStream(file);
            String filePath = file.getParent();
            // The temp file has a fixed name in the input's folder, and any existing file with
            // that name is deleted first.
            tempFile = new File(filePath, "temp");

            //重新生成缓存文件
            if (tempFile.exists()) {
                tempFile.delete();
            }
            // Decrypting the whole container to disk first lets the header and payload then be
            // read in sequence from a plain stream.
            cipherOutputStream = new CipherOutputStream(new FileOutputStream(tempFile), cipher);
            byte[] block = new byte[1024 * 100];

            while (true) {
                int n = fileInputStream.read(block);
                if (n < 0) {
                    break;
                }
                cipherOutputStream.write(block, 0, (int) n);
            }
            cipherOutputStream.flush();
            // Closing runs the cipher's final step, which checks and strips the padding, so the
            // temp file is complete only after this call.
            cipherOutputStream.close();

            //文件写入完毕，关闭stream
            closeQuietly(fileInputStream);

            //解析原始缓存文件
            fileInputStream2 = new FileInputStream(tempFile);
            //读取jsonLength,int 4字节
            byte[] jsonLengthArray = new byte[4];
            // The first four plain bytes give the header's byte length.
            fileInputStream2.read(jsonLengthArray);

            //计算json的长度
            int jsonLength = readInt(jsonLengthArray);

            //根据实际的json长度读取文件内的json
            byte[] jsonArr = new byte[jsonLength];
            fileInputStream2.read(jsonArr);

            //获取JSONObject
            JSONObject jsonObject = new JSONObject(new String(jsonArr));

            //获取livenessType并设置到recordResult中返回
            String type = String.valueOf(jsonObject.optString("livenessType"));
            // A missing livenessType becomes an empty string through optString.
            recordResult.setLivenessType(type);

            //读取json文件中的file
            JSONArray fileArray = jsonObject.optJSONArray("file");
            // Without a file array no files are extracted and the result code is 3000.
            if (fileArray != null) {
                //创建RecordFile数组，存放recordResult数据
                RecordFile[] recordFiles = new RecordFile[fileArray.length()];

                for (int i = 0; i < fileArray.length(); i++) {
                    JSONObject fileJson = fileArray.getJSONObject(i);
                    //获取文件属性
                    String fileType = fileJson.optString("fileType", "");
                    String actionType = fileJson.optString("actionType", "");
                    // Entries must be handled in header order because the payload is one
                    // continuous stream, and each length tells how many bytes belong to that
                    // entry.
                    int fileLength = fileJson.optInt("length");

                    String fileName;
                    // Images are named by position, so entry i gives image(i+1).jpg, counting all
                    // entries; every other type is written as video.mp4, and a later non-image
                    // entry replaces an earlier one.
                    if ("image".equals(fileType)) {
                        //图片命名
                        fileName = "image" + (i + 1) + ".jpg";
                    } else {
                        fileName = "video.mp4";
                    }

                    //读取文件数据
                    byte[] fileBytes;

                    // The buffer is capped at 100 KB and shrunk to the remainder near the end, so
                    // reads never cross into the next entry. Example with full reads: length
                    // 250000 reads 102400, then 102400, then a 45200-byte buffer. A zero-length
                    // entry gets an empty buffer and produces an empty file.
                    int maxLength = 1024 * 100;
                    if (maxLength < fileLength) {
                        fileBytes = new byte[maxLength];
                    } else {
                        fileBytes = new byte[fileLength];
                    }

                    //生成新的文件
                    File newFile = new File(filePath, fileName);
                    //删除文件
                    if (newFile.exists()) {
                        boolean deleteSuccess = newFile.delete();
                        Logger2.info("recordFinish", "file delete " + newFile.getPath() + ":" + deleteSuccess);
                    }

                    //写入数据
                    newFileOutputStream = new FileOutputStream(newFile);
                    while (true) {
                        int n = fileInputStream2.read(fileBytes);
                        if (n < 0) {
                            break;
                        }
                        newFileOutputStream.write(fileBytes, 0, (int) n);
                        // Counts down the bytes still owed to this entry; the loop ends when this
                        // reaches 0 or the stream ends.
                        fileLength = fileLength - n;
                        //完成读取
                        if (fileLength == 0) {
                            break;
                        } else if (fileLength < maxLength) {
                            // After this, the next read stops exactly at this entry's end.
                            fileBytes = new byte[fileLength];
                        }
                    }
                    //数据写入完毕
                    newFileOutputStream.flush();
                    newFileOutputStream.close();

                    // 设置到recordFile中
                    RecordFile recordFile = new RecordFile(newFile.getAbsolutePath(), fileType, actionType);
                    // The result holds absolute paths to the extracted files, in header order.
                    recordFiles[i] = recordFile;
                }

                recordResult.setRecordFiles(recordFiles);
                recordResult.setResultCode(1000);
            } else {
                recordResult.setResultCode(3000);
            }

            //关闭流
            closeQuietly(fileInputStream2);
            //删除临时文件
            if (tempFile.exists()) {
                // The temp file is removed on success here, and the finally block repeats the
                // cleanup for error paths.
                tempFile.delete();
            }
            return recordResult;
        } catch (IOException e) {
            e.printStackTrace();
            recordResult.setResultCode(2000);
        } catch (JSONException e) {
            e.printStackTrace();
            recordResult.setResultCode(3000);
        } catch (Exception e) {
            recordResult.setResultCode(2000);
        } finally {
            // Streams already closed on the success path are closed again here, and closeQuietly
            // absorbs any error from that.
            if (fileInputStream != null) {
                closeQuietly(fileInputStream);
            }
            if (cipherOutputStream != null) {
                closeQuietly(cipherOutputStream);
            }
            if (fileInputStream2 != null) {
                closeQuietly(fileInputStream2);
            }
            if (newFileOutputStream != null) {
                closeQuietly(newFileOutputStream);
            }
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        }
        // Reached only after a caught exception, returning the code set in that catch.
        return recordResult;
    }

    /**
     * 加密录制文件
     *
     * @param livenessType 检测类型
     * @param files        录制的文件
     * @param folderPath   录制文件根目录
     * @param fileName     文件名称
     * @param key          加密key
     * @return 录制文件
     */
    public static File encryptRecord(String livenessType, List<RecordFile> files, String folderPath, String fileName, String key) {
        File recordFile;
        CipherOutputStream outStream = null;
        FileInputStream in = null;
        try {
            //生成json对象
            List<File> recordFiles = new ArrayList<>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("livenessType", livenessType);
            JSONArray jsonArray = new JSONArray();

            // Files that no longer exist are dropped from both the header and the payload, which
            // keeps the two aligned.
            for (RecordFile recordFileInfo : files) {
                File recordFileInfoFile = new File(recordFileInfo.getFilePath());
                // 录制文件文件是否存在
                if (recordFileInfoFile.exists()) {
                    recordFiles.add(recordFileInfoFile);

                    JSONObject recordFileInfoJSONObject = new JSONObject();
                    // Each header length must equal the bytes copied later, or decryptRecord will
                    // split the payload at the wrong places.
                    recordFileInfoJSONObject.put("length", recordFileInfoFile.length());
                    recordFileInfoJSONObject.put("fileType", recordFileInfo.getFileType());
                    recordFileInfoJSONObject.put("actionType", recordFileInfo.getActionType());
                    jsonArray.put(recordFileInfoJSONObject);
                }
            }
            jsonObject.put("file", jsonArray);
            String jsonString = jsonObject.toString();
            Logger2.debug("RecordFinish", "jsonRecord=" + jsonString);

            //生成加密文件
            File folder = new File(folderPath);
            // Missing parent folders are created; any existing container with the same name is
            // deleted below.
            if (!folder.exists()) {
                folder.mkdirs();
            }
            recordFile = new File(folder, fileName);
            if (recordFile.exists()) {
                recordFile.delete();
            }
            //创建加密流
            Cipher cipher = createCipher(key, Cipher.ENCRYPT_MODE);
            outStream = new CipherOutputStream(new FileOutputStream(recordFile), cipher);
            //写入json
            byte[] jsonArr = jsonString.getBytes();
            //计算json的长度
            int jsonLength = jsonArr.length;
            // The length counts bytes in the default charset, which decryptRecord also uses when
            // it rebuilds the header string.
            Logger2.info("RecordFinish", "de jsonLength :" + jsonLength);
            Logger2.info("RecordFinish", "de jsonString :" + jsonString);
            // Written high byte first, the inverse of readInt: 300 becomes 00 00 01 2C.
            byte[] jsonLengthArr = new byte[4];
            //大端序
            jsonLengthArr[0] = (byte) (jsonLength >>> 24);
            jsonLengthArr[1] = (byte) (jsonLength >>> 16);
            jsonLengthArr[2] = (byte) (jsonLength >>> 8);
            jsonLengthArr[3] = (byte) jsonLength;
            //写入json数据
            outStream.write(jsonLengthArr);
            outStream.write(jsonArr);

            // The payload follows in the same order as the header entries.
            byte[] block = new byte[1024 * 100];
            for (File file : recordFiles) {
                in = new FileInputStream(file);
                while (true) {
                    int n = in.read(block);
                    // Stops on a zero-byte read as well as at end of stream.
                    if (n <= 0) {
                        break;
                    }
                    outStream.write(block, 0, n);
                }

                // Each input is closed before the next one opens; the finally block closes the
                // last one again.
                closeQuietly(in);
            }
            outStream.flush();
            // Closing writes the final padded block, so the file is complete only after this call.
            outStream.close();
        } catch (Exception e) {
            logException(e);
            // Any failure returns null instead of the file.
            recordFile = null;
        } finally {
            if (in != null) {
                closeQuietly(in);
            }
            if (outStream != null) {
                closeQuietly(outStream);
            }
        }
        return recordFile;
    }

    /**
     * Pad key.
     *
     * @param key key
     * @return string string
     */
    private static String padKey(String key, String padString) {
        StringBuilder aesKey;
        int keyLen = key.length();

        // Appends padString once for each character short of 32, so a 20-character key gets twelve
        // '0's; keys of 32 or more characters are returned unchanged.
        final int numberOfPad = 32 - keyLen;
        if (numberOfPad > 0) {
            aesKey = new StringBuilder();
            aesKey.append(key);

            for (int i = 0; i < numberOfPad; i++) {
                aesKey.append(padString);
            }
            return aesKey.toString();
        }
        return key;
    }

    /**
     * Create cipher.
     *
     * @param key  key
     * @param mode mode
     * @return cipher
     */
    private static Cipher createCipher(String key, int mode) {
        Cipher cipher = null;
        try {
            SecretKeySpec secretKeySpec = createKeySpec(key);
            // Any failure in creating or initializing the cipher is logged, and the method returns
            // null.
            cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(mode, secretKeySpec);
        } catch (Exception e) {
            logException(e);
            cipher = null;
        }
        return cipher;
    }

    /**
     * createKeySpec
     *
     * @param key
     * @return SecretKeySpec
     */
    private static SecretKeySpec createKeySpec(String key) {
        String aesKey = padKey(key, "0");
        // The UTF-8 bytes become the AES key, so their count must be 16, 24 or 32. A 32-character
        // ASCII key gives 32 bytes, but a longer or non-ASCII key makes cipher init fail.
        return new SecretKeySpec(aesKey.getBytes(CHARSET_UTF8), "AES");
    }

    /**
     * Close quietly.
     *
     * @param closeable the in
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            // Errors are logged and not rethrown, so cleanup can go on to the next stream.
            closeable.close();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Log exception.
     *
     * @param e e
     */
    private static void logException(Exception e) {
        e.printStackTrace();
        new StringBuilder().append(LOG_TAG).append(e);
    }


    /**
     * encrypt
     */
    public static byte[] encryptBytes(byte[] b, String aesId) {
        byte[] encryptBytes = null;
        try {
            // 加密
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            SecretKeySpec secretKeySpec = createKeySpec(aesId);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // Returns null if any step fails; key padding is the same as for encryptRecord, so the
            // same input key gives the same AES key.
            encryptBytes = cipher.doFinal(b);
        } catch (Exception e) {
            logException(e);
        }
        return encryptBytes;
    }

    /**
     * decrypt
     */
    public static byte[] decryptBytes(byte[] b, String password) {
        byte[] bytes = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            SecretKeySpec secretKeySpec = createKeySpec(password);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // Returns null on failure, for example when the input is not valid ciphertext for this
            // key.
            bytes = cipher.doFinal(b);
        } catch (Exception e) {
            logException(e);
        }
        return bytes;
    }
}
