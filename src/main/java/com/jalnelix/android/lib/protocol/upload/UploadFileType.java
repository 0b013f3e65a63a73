/*
 * Defines four upload categories, each carrying size limits for direct and chunked upload,
 * chunk-size bounds, and a flag for strict extension checking. Because enum constants are
 * process-wide singletons, the package-private setters change the limits for every later upload of
 * that type. The validate methods throw the matching UploadConstants error when a file or chunk
 * breaks a limit. validateFileType picks a per-type extension table, and the static validate
 * matches the file name against it.
 */
package com.jalnelix.android.lib.protocol.upload;

import java.io.File;

/**
 * Sizes are in bytes. IMAGE and AUDIO allow 6 MiB (6291456) direct, no chunked total limit
 * (Long.MAX_VALUE), and chunks from 0 to 1 MiB. VIDEO allows 50 MiB direct and chunks from 1 to 10
 * MiB. DOC allows 20 MiB direct and passes -1 for the chunk fields.
 */
public enum UploadFileType {
    /**
     * 图片类型
     */
    IMAGE("image", 6 * 1024 * 1024, Long.MAX_VALUE, 0, 1 * 1024 * 1024,true),
    /**
     * 音频类型
     */
    AUDIO("audio", 6 * 1024 * 1024, Long.MAX_VALUE, 0, 1 * 1024 * 1024,true),
    /**
     * 视频类型
     */
    VIDEO("video", 50 * 1024 * 1024, Long.MAX_VALUE, 1 * 1024 * 1024, 10 * 1024 * 1024,true),
    /**
     * 文档类型
     */
    DOC("doc", 20 * 1024 * 1024, -1, -1, -1,true);
    /**
     * 最小分片大小2M
     */
    public static final int MIN_CHUNK_SIZE = 2097152;

    /**
     * 文件类型
     */
    String contentType;
    /**
     * 支持小文件上传的最大文件总大小
     */
    long maxDirectTotalSize;
    /**
     * 支持分片上传的最大文件总大小
     */
    long maxChunkTotalSize;

    /**
     * 分片上传的单位分片的最小大小
     */
    long minChunkSize;

    /**
     * 分片上传的单位分片的最大大小
     */
    long maxChunkSize;

    /**
     * 是否启用严格的文件扩展名校验
     */
    boolean strictFileExtensionValidate;

    UploadFileType(String contentType, long maxDirectTotalSize, long maxChunkTotalSize,
                   long minChunkSize, long maxChunkSize,boolean strictFileExtensionValidate) {
        this.contentType = contentType;
        this.maxDirectTotalSize = maxDirectTotalSize;
        this.maxChunkTotalSize = maxChunkTotalSize;
        this.minChunkSize = minChunkSize;
        this.maxChunkSize = maxChunkSize;
        this.strictFileExtensionValidate = strictFileExtensionValidate;
    }

    /**
     * Mutates the shared constant, so a change made through WDUpload applies to every request of
     * that type for the rest of the process.
     */
    void setMaxDirectTotalSize(long maxDirectTotalSize) {
        this.maxDirectTotalSize = maxDirectTotalSize;
    }

    void setMaxChunkTotalSize(long maxChunkTotalSize) {
        this.maxChunkTotalSize = maxChunkTotalSize;
    }

    void setMinChunkSize(long minChunkSize) {
        this.minChunkSize = minChunkSize;
    }

    void setMaxChunkSize(long maxChunkSize) {
        this.maxChunkSize = maxChunkSize;
    }

    void setStrictFileExtensionValidate(boolean strictFileExtensionValidate) {
        this.strictFileExtensionValidate = strictFileExtensionValidate;
    }

    String getFileType() {
        return this.contentType;
    }

    long getMaxDirectTotalSize() {
        return this.maxDirectTotalSize;
    }

    long getMaxChunkTotalSize() {
        return this.maxChunkTotalSize;
    }

    long getMinChunkSize() {
        return this.minChunkSize;
    }

    long getMaxChunkSize() {
        return this.maxChunkSize;
    }

    /**
     * A missing file and a zero-length file both raise ERROR_FILE_NOT_FOUND. Otherwise the file
     * passes when its length is at or below this type's maxDirectTotalSize. For example, a 7 MiB
     * (7340032) image exceeds 6291456 and raises ERROR_DIRECT_SIZE_INVALID.
     */
    void validateDirectFileSize(File file) throws UploadException {
        if (file == null || !file.exists()) {
            throw UploadConstants.ERROR_FILE_NOT_FOUND;
        }
        long fileLength = file.length();
        if (fileLength <= 0) {
            throw UploadConstants.ERROR_FILE_NOT_FOUND;
        }
        boolean valid = true;
        if (this == IMAGE) {
            if (UploadFileType.IMAGE.getMaxDirectTotalSize() < fileLength) {
                valid = false;
            }
        } else if (this == AUDIO) {
            if (UploadFileType.AUDIO.getMaxDirectTotalSize() < fileLength) {
                valid = false;
            }
        } else if (this == VIDEO) {
            if (UploadFileType.VIDEO.getMaxDirectTotalSize() < fileLength) {
                valid = false;
            }
        } else if (this == DOC) {
            if (UploadFileType.DOC.getMaxDirectTotalSize() < fileLength) {
                valid = false;
            }
        }
        if (!valid) {
            throw UploadConstants.ERROR_DIRECT_SIZE_INVALID;
        }
    }

    void validateChunkFileSize(File file) throws UploadException {
        if (file == null || !file.exists())
            throw UploadConstants.ERROR_FILE_NOT_FOUND;
        long fileLength = file.length();
        if (fileLength <= 0)
            throw UploadConstants.ERROR_FILE_NOT_FOUND;
        // Starts false, so a file passes only when its type's branch finds length <=
        // maxChunkTotalSize. With the default Long.MAX_VALUE, any non-empty IMAGE, AUDIO or VIDEO
        // file passes.
        boolean valid = false;
        if (this == IMAGE) {
            if (UploadFileType.IMAGE.getMaxChunkTotalSize() >= fileLength) {
                valid = true;
            }
        } else if (this == AUDIO) {
            if (UploadFileType.AUDIO.getMaxChunkTotalSize() >= fileLength) {
                valid = true;
            }
        } else if (this == VIDEO) {
            if (UploadFileType.VIDEO.getMaxChunkTotalSize() >= fileLength) {
                valid = true;
            }
        } else if (this == DOC) {

        }
        if (!valid) {
            throw UploadConstants.ERROR_CHUNK_TOTAL_SIZE_INVALID;
        }
    }

    /**
     * A chunk must lie within [minChunkSize, maxChunkSize] inclusive. IMAGE and AUDIO have a
     * minimum of 0, so even an empty chunk passes.
     */
    void validateChunkSize(WDUploadImpl.Chunk chunk) throws UploadException {
        long fileLength = chunk.chunkSize;
        boolean valid = false;
        if (this == IMAGE) {
            if (fileLength >= UploadFileType.IMAGE.getMinChunkSize() && UploadFileType.IMAGE.getMaxChunkSize() >= fileLength) {
                valid = true;
            }
        } else if (this == AUDIO) {
            if (fileLength >= UploadFileType.AUDIO.getMinChunkSize() && UploadFileType.AUDIO.getMaxChunkSize() >= fileLength) {
                valid = true;
            }
        } else if (this == VIDEO) {
            if (fileLength >= UploadFileType.VIDEO.getMinChunkSize() && UploadFileType.VIDEO.getMaxChunkSize() >= fileLength) {
                valid = true;
            }
            // The last video chunk only has to respect the maximum. For example, 10.5 MiB split
            // into 10 MiB chunks leaves a 0.5 MiB tail, which is below the 1 MiB minimum but
            // accepted.
            if (chunk.isLastChunk && UploadFileType.VIDEO.getMaxChunkSize() >= fileLength) {
                valid = true;
            }
        } else if (this == DOC) {

        }
        if (!valid) {
            throw UploadConstants.ERROR_CHUNK_SIZE_INVALID;
        }
    }

    /**
     * A null file is rejected even when strict checking is off. With the flag off, the name is
     * never examined.
     */
    void validateFileType(File file) throws UploadException {
        if (file == null) {
            throw UploadConstants.ERROR_INVALID_FILE_TYPE;
        }

        // 如果未启用严格校验，直接返回
        if (!strictFileExtensionValidate) {
            return;
        }

        boolean valid = false;
        if (this == IMAGE) {
            valid = validateImage(file);
        } else if (this == AUDIO) {
            valid = validateAudio(file);
        } else if (this == VIDEO) {
            valid = validateVideo(file);
        } else if (this == DOC) {
            valid = validateDoc(file);
        }

        if (!valid) {
            throw UploadConstants.ERROR_INVALID_FILE_TYPE;
        }
    }

    /**
     * The second column is compared only when a non-null flag is passed; every table here is used
     * with null, so only the first column matters.
     */
    static boolean validateImage(File file) {
        String[][] suffixes = {
                {"bmp", "0"}, {"gif", "1"},
                {"jpeg", "2"}, {"jpg", "3"},
                {"png", "4"}, {"ico", "5"},
                {"webp", "6"}, {"tiff", "7"},
                {"exif", "8"}, {"svg", "9"},
                {"tmp", "10"}, {"temp", "11"}
        };
        return validate(file.getName(), suffixes, null);
    }

    static boolean validateVideo(File file) {
        String[][] suffixes = {
                {"mp4", "0"}, {"mpeg", "1"},
                {"mpeg4", "2"}, {"flv", "3"},
                {"wmv", "4"}, {"mkv", "5"},
                {"avi", "6"}, {"mov", "7"},
                {"f4v", "8"}, {"m4v", "9"},
                {"rmvb", "10"}, {"rm", "11"},
                {"3gp", "12"}, {"vob", "13"},
                {"tmp", "14"}, {"temp", "15"}
        };
        return validate(file.getName(), suffixes, null);
    }

    static boolean validateDoc(File file) {
        String[][] suffixes = {
                {"xls", "0"}, {"xlsx", "1"},
                {"doc", "2"}, {"docx", "3"},
                {"pdf", "4"}, {"zip", "5"}
        };
        boolean validate = validate(file.getName(), suffixes, null);
        if (!validate){
            // A name that fails the suffix table can still pass when WDUploadHelper.isZipFile
            // accepts the file's contents.
            validate = WDUploadHelper.isZipFile(file);
        }
        return validate;
    }

    static boolean validateAudio(File file) {
        String[][] suffixes = {
                {"mp3", "0"}, {"amr", "1"},
                {"wav", "2"}, {"cd", "3"},
                {"flac", "4"}, {"aiff", "5"},
                {"au", "6"}, {"wma", "7"},
                {"mid", "8"}, {"aac", "9"},
                {"ape", "10"}, {"tmp", "11"},
                {"temp", "12"}
        };
        return validate(file.getName(), suffixes, null);
    }

    /**
     * The extension is taken after the last dot. For example, "a.tar.GZ" gives "gz", which is
     * matched after lowercasing. Names with no dot or only a leading dot (index <= 0), such as
     * "photo" or ".png", are accepted. A trailing dot, as in "file.", gives an empty extension
     * that matches no entry, so it returns false.
     */
    static boolean validate(String fileName, String[][] suffixes, String flag) {
        if (fileName == null || fileName.length() == 0) {
            return false;
        }
        int index = fileName.lastIndexOf(".");
        if (index <= 0) { //没后缀名
            return true;
        }
        String extension = fileName.substring(index + 1, fileName.length());
        if (suffixes == null || suffixes.length == 0) { // 没后缀限制，直接返回
            return true;
        }
        for (int i = 0; i < suffixes.length; i++) {
            // Only the extension is lowercased, so the table entries must stay lowercase to match.
            if (flag != null && flag.length() > 0 && suffixes[i][0].equals(extension.toLowerCase()) && suffixes[i][1].equals(flag)) {
                return true;
            }
            if ((flag == null || flag.length() == 0) && suffixes[i][0].equals(extension.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
