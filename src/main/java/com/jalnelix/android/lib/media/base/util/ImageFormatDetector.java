/*
 * Identifies an image's format by comparing a file's first bytes with the header bytes each
 * ImageFormat carries. detectFormat tries formats in a fixed order and returns the first match, so
 * earlier entries win when headers overlap. Every check opens and reads the file anew. Header
 * reads use RandomAccessFile for app-private paths or below API 29 and a stream otherwise, and
 * stream failures are reported as a tracking event. Animated WebP is told apart by reading the
 * VP8X flags byte.
 */
package com.jalnelix.android.lib.media.base.util;

import android.os.Build;

import com.fenvolin.util.FilePathUtil;
import com.jalnelix.android.lib.media.base.data.ImageFormat;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * 通过文件头检测图片类型
 */
public final class ImageFormatDetector {

    /**
     * The file can be read up to eight separate times before UNKNOWN is returned. JPEG and TIFF
     * each have two header variants, which isJpegFile and isTiffFile combine.
     */
    public ImageFormat detectFormat(final File file) {
        if (isJpeg(file)) return ImageFormat.JPEG;
        if (isJpegCanon(file)) return ImageFormat.JPEG_CANON;
        if (isPng(file)) return ImageFormat.PNG;
        if (isWebp(file)) return ImageFormat.WEBP;
        if (isBmp(file)) return ImageFormat.BMP;
        if (isGif(file)) return ImageFormat.GIF;
        if (isTiffStandard(file)) return ImageFormat.TIFF;
        if (isTiffAlt(file)) return ImageFormat.TIFF2;
        return ImageFormat.UNKNOWN;
    }

    public static boolean isJpegFile(final File file) {
        return isJpeg(file) || isJpegCanon(file);
    }

    private static boolean isJpeg(final File file) {
        return matchesHeader(ImageFormat.JPEG, file);
    }

    private static boolean isJpegCanon(final File file) {
        return matchesHeader(ImageFormat.JPEG_CANON, file);
    }

    public static boolean isPng(final File file) {
        return matchesHeader(ImageFormat.PNG, file);
    }

    public static boolean isWebp(final File file) {
        return matchesHeader(ImageFormat.WEBP, file);
    }

    /**
     * The header check runs first, so the flag byte is only read for files that start like WebP.
     */
    public static boolean isAnimatedWebp(final File file) {
        return isWebp(file) && hasWebpAnimationFlag(file);
    }

    public static boolean isBmp(final File file) {
        return matchesHeader(ImageFormat.BMP, file);
    }

    public static boolean isTiffFile(final File file) {
        return isTiffStandard(file) || isTiffAlt(file);
    }

    private static boolean isTiffStandard(final File file) {
        return matchesHeader(ImageFormat.TIFF, file);
    }

    private static boolean isTiffAlt(final File file) {
        return matchesHeader(ImageFormat.TIFF2, file);
    }

    public static boolean isGif(final File file) {
        return matchesHeader(ImageFormat.GIF, file);
    }

    public static boolean isGifOrAnimatedWebp(final File file) {
        return isGif(file) || isAnimatedWebp(file);
    }

    private static boolean matchesHeader(final ImageFormat format, final File file) {
        // Below API 29, or for a path FilePathUtil treats as private, the file is read directly
        // with RandomAccessFile; other files go through matchesHeaderStream.
        if (FilePathUtil.isPrivateFile(file.getAbsolutePath()) || Build.VERSION.SDK_INT < 29) {
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "r");
                randomAccessFile.seek(0L);
                // Compares byte by byte and stops at the first mismatch. A file shorter than the
                // header makes readUnsignedByte throw an EOFException, which the IOException
                // branch turns into false.
                for (int i = 0; i < format.getHeaderBytes().length; i++) {
                    if (randomAccessFile.readUnsignedByte() != format.getHeaderBytes()[i]) {
                        return false;
                    }
                }
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    randomAccessFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            return matchesHeaderStream(format, file);
        }
    }

    /**
     * Any exception while opening or reading returns false. Before that it reports the message,
     * path, size, existence, readability and format as tracking event 3153; a failure while
     * reporting is only printed.
     */
    private static boolean matchesHeaderStream(final ImageFormat format, final File file) {
        InputStream inputStream = null;
        try {
            inputStream = FileStreams.openInputStream(file);
            for (int i = 0; i < format.getHeaderBytes().length; i++) {
                if (inputStream.read() != format.getHeaderBytes()[i]) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            try {
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("exception", e.getMessage());
                paramMap.put("file", file.getAbsolutePath());
                paramMap.put("fileSize", file.length());
                paramMap.put("fileExist", file.exists());
                paramMap.put("fileCanRead", file.canRead());
                paramMap.put("format", format);

                UTEventInfo.Builder builder = UTEventInfo.newBuilder();
                builder.setPage("ImageFormatUtils")
                        .setArg1("compareImageFormatException")
                        .setArgs(paramMap)
                        .setEventId(3153);
                WDUT.trackEvent(builder.build());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static boolean hasWebpAnimationFlag(final File file) {
        InputStream inputStream = null;
        try {
            inputStream = FileStreams.openInputStream(file);
            //skip to webp chunk type, only VP8X carries the flag byte
            inputStream.skip(12);
            if (inputStream.read() != 'V' || inputStream.read() != 'P'
                    || inputStream.read() != '8' || inputStream.read() != 'X') {
                return false;
            }
            //skip to webp flag check byte
            inputStream.skip(4);
            final int c = inputStream.read();
            // Pads the byte to eight binary digits and tests index 6, the bit of value 2. For
            // example, 0x12 gives "00010010", whose index 6 is "1", so the file counts as
            // animated.
            String binaryStr = Integer.toBinaryString(c);
            while (binaryStr.length() < 8) {
                binaryStr = "0" + binaryStr;
            }
            if ("1".equals(binaryStr.substring(6, 7))) {
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            //ignore
        } catch (IOException e) {
            e.printStackTrace();
            //ignore
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
