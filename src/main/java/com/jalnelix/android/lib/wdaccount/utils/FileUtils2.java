/*
 * Static helpers for reading and writing text, streams and byte arrays on local files, plus
 * path-string parsing and file-system checks. Many methods catch failures, report them to ACLogger
 * and return null, false or -1 instead; openReader, openWriter and writeTextToFile throw
 * IOException. The write helpers first call createParentDirs, which takes the parent from the last
 * File.separator through getParentPath, so a bare file name gets no directory created. copyFile
 * hands an opened FileInputStream to writeStreamToFile, and moveFile falls back to copyFile
 * followed by deleteRecursively when a rename fails. The class holds no state and cannot be
 * instantiated.
 */
package com.jalnelix.android.lib.wdaccount.utils;

import com.fenvolin.lib.im.util.others.IoUtils2;
import android.os.Environment;
import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.utils.StringUtils2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FileUtils2 {

    /**
     * Searched with lastIndexOf, so only the final dot in a path is ever treated as the extension
     * boundary.
     */
    public static final String EXTENSION_SEPARATOR = ".";

    /**
     * Throwing here keeps the class from being instantiated, even through reflection.
     */
    private FileUtils2(){
        throw new AssertionError();
    }

    /**
     * 以字符的方式打开文本文件读取缓冲区
     *
     * @return 文件不存在时返回 null
     * @throws java.io.IOException
     */
    public static BufferedReader openReader(File filePath, String encoding) throws IOException {
        // A missing file gives null rather than an exception, so callers must check for null and
        // must close the reader they receive; an unknown encoding name surfaces as
        // UnsupportedEncodingException, a subclass of IOException.
        if (!filePath.exists()) {
            return null;
        }
        return new BufferedReader(new InputStreamReader(new FileInputStream(filePath), encoding));
    }

    /**
     * 以字符的方式打开文本文件写入缓冲区
     *
     * @throws java.io.IOException
     */
    public static BufferedWriter openWriter(File filePath, boolean append, String encoding) throws IOException {
        // Without append the file is truncated or created; parent directories are not created
        // here, so a missing directory makes FileOutputStream throw FileNotFoundException.
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath, append), encoding));
    }

    public static String readStreamToString(InputStream inputStream) {
        byte[] data = readStreamToBytes(inputStream);
        // Bytes are decoded with the platform default charset; a null from readStreamToBytes, for
        // a null stream or a read error, is passed on as null.
        return data != null ? new String(data) : null;
    }

    /**
     * Reads to end of stream in 2048-byte chunks; an empty stream gives an empty array, while a
     * null stream or any exception gives null. The input stream is left open, so the caller must
     * close it.
     */
    public static byte[] readStreamToBytes(InputStream inputStream) {
        if (inputStream == null) return null;
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 2];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            return outputStream.toByteArray();
        } catch (Exception e) {
            ACLogger.getInstance().e("ACFileUtils convert stream to string error", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ex) {
                    ACLogger.getInstance().e("ACFileUtils convert stream to string error", ex);
                }
            }
        }
        return null;
    }

    /**
     * 写字符串到文件中
     *
     * @throws IOException
     */
    public static void writeTextToFile(String content, File outputFile, boolean append, String encoding) throws IOException {
        // A failure to open or to write propagates as IOException; a write failure is also logged.
        BufferedWriter writer = openWriter(outputFile, append, encoding);
        try {
            writer.write(content);
            writer.flush();
        } catch (IOException e) {
            ACLogger.getInstance().e("write text file error", e);
            throw e;
        } finally {
            IoUtils2.closeQuietly(writer);
        }
    }

    /**
     * 以 UTF-8 编码读取文本文件
     */
    public static String readTextFile(String fileAbsPath) {
        return readTextFile(fileAbsPath, "UTF-8");
    }

    /**
     * Returns null when the path is not a regular file (missing or a directory) or on a read
     * error. Lines are rejoined with "\r\n" between them and none at the end, whatever terminators
     * the file used: a file holding "a\nb\n" yields "a\r\nb", and an empty file yields "".
     */
    public static String readTextFile(String fileAbsPath, String charset) {
        File file = new File(fileAbsPath);
        StringBuilder linesContentBuilder = new StringBuilder("");
        if (!file.isFile()) {
            return null;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            String lineText;
            int lineCount = 0;
            while ((lineText = reader.readLine()) != null) {
                if (lineCount++ > 0) {
                    linesContentBuilder.append("\r\n");
                }
                linesContentBuilder.append(lineText);
            }
            // Closing here and again in finally is harmless, since closing an already closed
            // reader has no effect.
            reader.close();
            return linesContentBuilder.toString();
        } catch (IOException e) {
            ACLogger.getInstance().e("ACFileUtils read file error", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    ACLogger.getInstance().e("ACFileUtils read file error", e);
                }
            }
        }
        return null;
    }

    /**
     * 将字符串写入文本文件
     *
     * @return 是否写入成功
     */
    public static boolean writeTextFile(String fileAbsPath, String contentText, boolean canOverlayFile) {
        // Empty content returns false before any file or directory is created.
        if (StringUtils2.isEmpty((CharSequence) contentText)) {
            return false;
        }

        FileWriter writer = null;
        try {
            // The result is ignored; if the directories cannot be made, the FileWriter constructor
            // throws and the method returns false.
            FileUtils2.createParentDirs(fileAbsPath);
            // canOverlayFile is FileWriter's append flag: true appends to an existing file, false
            // truncates it. FileWriter encodes with the platform default charset, unlike the
            // methods above that take an encoding.
            writer = new FileWriter(fileAbsPath, canOverlayFile);
            writer.write(contentText);
            writer.close();
            return true;
        } catch (IOException e) {
            ACLogger.getInstance().e("ACFileUtils write file error", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    ACLogger.getInstance().e("ACFileUtils write file error", e);
                }
            }
        }
        return false;
    }

    /**
     * 将多行字符串写入文本文件
     *
     * @return 是否写入成功
     */
    public static boolean writeLines(String fileAbsPath, List<String> contentLines, boolean canOverlayFile) {
        // A null or empty list returns false and no file is written.
        if (contentLines == null || contentLines.size() == 0) {
            return false;
        }

        FileWriter writer = null;
        try {
            FileUtils2.createParentDirs(fileAbsPath);
            writer = new FileWriter(fileAbsPath, canOverlayFile);
            int i = 0;
            for (String contentLine : contentLines) {
                // Lines are separated by "\r\n" with none after the last, so ["a", "b"] writes
                // "a\r\nb"; a null element makes write throw NullPointerException, which is not
                // caught here.
                if (i++ > 0) {
                    writer.write("\r\n");
                }
                writer.write(contentLine);
            }
            writer.close();
            return true;
        } catch (IOException e) {
            ACLogger.getInstance().e("ACFileUtils write file error", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    ACLogger.getInstance().e("ACFileUtils write file error", e);
                }
            }
        }
        return false;
    }

    /**
     * 将字符串覆盖式的写入文本文件，如果文件不存在则新建
     *
     * @return 是否写入成功
     */
    public static boolean overwriteTextFile(String fileAbsPath, String contentText) {
        // Passing false as the append flag truncates an existing file before writing.
        return writeTextFile(fileAbsPath, contentText, false);
    }

    /**
     * 将多行字符串覆盖式的写入文本文件，如果文件不存在则新建
     *
     * @return 是否写入成功
     */
    public static boolean overwriteLines(String fileAbsPath, List<String> contentLines) {
        return writeLines(fileAbsPath, contentLines, false);
    }


    public static boolean writeStreamToFile(String filePath, InputStream inputStream) {
        return writeStreamToFile(filePath, inputStream, false);
    }

    public static boolean writeStreamToFile(String filePath, InputStream inputStream, boolean canOverlayFile) {
        // A null path is forwarded as a null File, which then fails at getAbsolutePath with an
        // uncaught NullPointerException.
        return writeStreamToFile(filePath != null ? new File(filePath) : null, inputStream, canOverlayFile);
    }

    public static boolean writeStreamToFile(File file, InputStream inputStream) {
        return writeStreamToFile(file, inputStream, false);
    }

    /**
     * Copies in 1024-byte chunks, truncating the file unless canOverlayFile is true. The finally
     * block also closes the input stream, but only when the output stream was opened and closed
     * without error; otherwise the input stays open, which copyFile accounts for.
     */
    public static boolean writeStreamToFile(File file, InputStream inputStream, boolean canOverlayFile) {
        OutputStream outputStream = null;
        try {
            FileUtils2.createParentDirs(file.getAbsolutePath());
            outputStream = new FileOutputStream(file, canOverlayFile);
            byte[] buffer = new byte[1024];
            int len;//读取到的数据长度
            //开始读取
            while ((len = inputStream.read(buffer)) != -1) {
                //写入到输出流
                outputStream.write(buffer, 0, len);
            }
            //完成,刷新
            outputStream.flush();
            return true;
        } catch (FileNotFoundException e) {
            ACLogger.getInstance().e("ACFileUtils write file error", e);
        } catch (IOException e) {
            ACLogger.getInstance().e("ACFileUtils write file error", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                    inputStream.close();
                } catch (IOException e) {
                    ACLogger.getInstance().e("ACFileUtils write file error", e);
                }
            }
        }
        return false;
    }

    /**
     * Writes the whole array in one call; a null file or null array throws NullPointerException,
     * which is not caught. Only the output stream is closed.
     */
    public static boolean writeBytesToFile(File file, byte[] bytes,  boolean canOverlayFile){
        OutputStream outputStream = null;
        try {
            FileUtils2.createParentDirs(file.getAbsolutePath());
            outputStream = new FileOutputStream(file, canOverlayFile);
            outputStream.write(bytes, 0, bytes.length);
            //完成,刷新
            outputStream.flush();
            return true;
        } catch (FileNotFoundException e) {
            ACLogger.getInstance().e("ACFileUtils write file error", e);
        } catch (IOException e) {
            ACLogger.getInstance().e("ACFileUtils write file error", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    ACLogger.getInstance().e("ACFileUtils write file error", e);
                }
            }
        }
        return false;
    }

    public static void moveFile(String fromFile, String toFile) {
        // Null or empty paths throw a RuntimeException here rather than being ignored.
        if (TextUtils.isEmpty(fromFile) || TextUtils.isEmpty(toFile)) {
            throw new RuntimeException("Both sourceFilePath and destFilePath cannot be null.");
        }
        moveFile(new File(fromFile), new File(toFile));
    }

    public static void moveFile(File fromFile, File toFile) {
        // renameTo can fail, for example across mount points; the fallback copies, overwriting
        // toFile, and deletes the source only if the copy succeeded.
        if (!fromFile.renameTo(toFile)) {
            if (copyFile(fromFile.getAbsolutePath(), toFile.getAbsolutePath())) {
                // For a directory source, copyFile cannot open it as a stream and returns false,
                // so nothing is deleted and the source stays where it was.
                deleteRecursively(fromFile.getAbsolutePath());
            }
        }
    }

    /**
     * The source is opened first so that a missing or unreadable source leaves the destination
     * untouched; writeStreamToFile then creates the destination's parent directories.
     */
    public static boolean copyFile(String fromPath, String destFilePath){
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fromPath);
        } catch (FileNotFoundException e) {
            ACLogger.getInstance().e("ACFileUtils copy file error", e);
        }
        // 源文件无法打开时不再写入目标文件
        if (inputStream == null) {
            return false;
        }
        // The destination is overwritten, not appended to, and the input stream is always closed.
        boolean copied = writeStreamToFile(destFilePath, inputStream);
        // writeStreamToFile leaves the input open when the output never opened or its close
        // failed, so a failed copy closes it here.
        if (!copied) {
            IoUtils2.closeQuietly(inputStream);
        }
        return copied;
    }


    /**
     * 读取文本文件内容写入 List
     */
    public static List<String> readLinesFromFile(String fileAbsPath, String encoding) {
        // Returns null when the path is not a regular file or reading fails, and an empty list for
        // an empty file; each entry is one line with its terminator removed.
        File file = new File(fileAbsPath);
        List<String> linesContent = new ArrayList<String>();
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
            String lineText;
            while ((lineText = reader.readLine()) != null) {
                linesContent.add(lineText);
            }
            reader.close();
            return linesContent;
        } catch (IOException e) {
            ACLogger.getInstance().e("ACFileUtils read file to list error", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    ACLogger.getInstance().e("ACFileUtils read file to list error", e);
                }
            }
        }
        return null;
    }

    /**
     * 通过文件路径获取文件名（不包括后缀名）
     *
     * @param path 文件路径
     */
    public static String getFileNameWithoutExtension(String path) {
        if (StringUtils2.isEmpty((CharSequence) path)) {
            return path;
        }
        // Comparing the last dot with the last File.separator ("/" on Android) keeps a dot in a
        // directory name from being read as an extension: "dir/a.txt" gives "a", "a.tar.gz" gives
        // "a.tar", "dir.v2/readme" gives "readme", and "dir/.hidden" gives "".
        int extenPosi = path.lastIndexOf(EXTENSION_SEPARATOR);
        int filePosi = path.lastIndexOf(File.separator);
        if (filePosi == -1) {
            return (extenPosi == -1 ? path : path.substring(0, extenPosi));
        }
        if (extenPosi == -1) {
            return path.substring(filePosi + 1);
        }
        return (filePosi < extenPosi ? path.substring(filePosi + 1, extenPosi) : path.substring(filePosi + 1));
    }

    /**
     * 通过文件路径获取文件名（包括后缀名）
     *
     * @param path 文件路径
     */
    public static String getFileName(String path) {
        if (StringUtils2.isEmpty((CharSequence) path)) {
            return path;
        }
        int filePosi = path.lastIndexOf(File.separator);
        // A path ending in the separator yields an empty string, for example "a/b/" gives "".
        return (filePosi == -1) ? path : path.substring(filePosi + 1);
    }

    /**
     * 取得文件路径
     *
     * @return 如果没文件路径，返回空串
     */
    public static String getParentPath(String path) {
        if (StringUtils2.isEmpty((CharSequence) path)) {
            return path;
        }
        int filePosi = path.lastIndexOf(File.separator);
        // Drops everything from the last separator on: "a/b/c.txt" gives "a/b", "c.txt" gives "",
        // and "/c.txt" also gives "" because the root separator sits at index 0.
        return filePosi == -1 ? "" : path.substring(0, filePosi);
    }

    /**
     * 获取文件扩展名
     * (.png, .gif, .jpg, .avi, .mp3, ...)
     * 等有“.”的情况，一律当它是文件扩展名，即去除“.”前面的所有内容
     *
     * @param filePath 文件名或者文件路径
     * @return 文件名的扩展名
     */
    public static String getFileExtension(String filePath) {
        if (StringUtils2.isBlank(filePath)) {
            return filePath;
        }
        int extenPosi = filePath.lastIndexOf(EXTENSION_SEPARATOR);
        int filePosi = filePath.lastIndexOf(File.separator);
        if (extenPosi == -1) {
            return "";
        }
        // The result has no leading dot: "photo.png" gives "png", "file." gives "", and
        // "dir.d/file" gives "" because the last dot lies before the last separator.
        return (filePosi >= extenPosi) ? "" : filePath.substring(extenPosi + 1);
    }

    /**
     * 创建父级文件夹
     */
    public static boolean createParentDirs(String filePath) {
        // Because the parent comes from getParentPath, a bare name or a file directly under the
        // root yields no parent string and the method returns false without creating anything; a
        // relative parent resolves against the process working directory.
        String parentPath = getParentPath(filePath);
        if (StringUtils2.isEmpty((CharSequence) parentPath)) {
            return false;
        }

        File parent = new File(parentPath);
        if (!parent.exists() || !parent.isDirectory()) {
            // If a regular file already sits at the parent path, mkdirs fails and false is
            // returned.
            return parent.mkdirs();
        }
        return true;
    }

    /**
     * 创建路径的父级文件夹，如果父级文件夹已存在，则直接返回 true;
     * <p/>
     * 内部调用 {@link FileUtils2#createParentDirs(String)} ,因此也可以创建目录树结构
     *
     * @param filePath 文件路径
     */
    public static boolean makeDirs(String filePath) {
        // Creates the parent of filePath, not filePath itself: "x/y/z" creates "x/y".
        return createParentDirs(filePath);
    }

    /**
     * 判断路径所指文件是否存在并且是文件
     */
    public static boolean isFile(String path) {
        if (StringUtils2.isBlank(path)) {
            return false;
        }
        File file = new File(path);
        return (file.exists() && file.isFile());
    }

    /**
     * 判断路径所指文件夹是否存在并且是文件夹
     */
    public static boolean isDirectory(String path) {
        if (StringUtils2.isBlank(path)) {
            return false;
        }
        File file = new File(path);
        return (file.exists() && file.isDirectory());
    }

    /**
     * 递归地删除文件或文件夹
     */
    public static boolean deleteRecursively(String path) {
        // A blank path, or one that does not exist, counts as already deleted and returns true.
        if (StringUtils2.isBlank(path)) {
            return true;
        }

        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        if (!file.isDirectory()) {
            return false;
        }
        File[] children = file.listFiles();
        // listFiles returns null when the directory cannot be read, and the directory is then left
        // in place.
        if (children == null) {
            return false;
        }
        // Results of deleting children are ignored; a child left behind makes the final delete of
        // this directory fail, so the return value still reports it.
        for (File f : children) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                deleteRecursively(f.getAbsolutePath());
            }
        }
        return file.delete();
    }

    /**
     * 获取文件字节长度
     */
    public static long getFileLength(String filePath) {
        if (StringUtils2.isBlank(filePath)) {
            // -1 marks a blank path, a missing path or a directory, so an existing empty file is
            // still told apart by returning 0.
            return -1;
        }
        File file = new File(filePath);

        if (!file.exists() || !file.isFile()) {
            return -1;
        }

        return file.length();
    }

    /**
     * 创建文件
     */
    public static File createFile(String filePath, String fileNmae) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileNmae)) {
            return null;
        }

        try {
            File fileDir = new File(filePath);

            // The mkdirs result is not checked; if the directory cannot be made, createNewFile
            // throws and the catch returns null. An existing file is returned as it is, without
            // truncation.
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            File file = new File(filePath, fileNmae);

            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (Exception e) {
            ACLogger.getInstance().e("ACFileUtils createFile error", e);
        }
        return null;
    }

    /**
     * 判断外部存储是否可用，即是否可写
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and gives
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? true : false;
    }
}
