/*
 * Singleton that keeps the Weex base JS bundle as a versioned file, vdweex_base_<version>.js,
 * under the app's files directory and holds its text in memory. preFetchBaseJs first loads the
 * newest local file or, when there is none, copies the newest asset from assets/weex into that
 * directory. It then checks the configured base URL and registers a config listener, so that later
 * URLs also lead to downloads. A version comes from the second-to-last URL path segment or from
 * the third underscore part of a file name. A download runs only when it beats the newest local
 * file. Downloads only write to disk, and baseJsRes changes only through loadBaseJs. Failures are
 * reported as event 3210.
 */
package wdb.android.jalnelix.com.basewx.board;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenvolin.Globals;
import com.jalnelix.android.lib.protocol.download.WDDownload;
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadCallback;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.qualator.configcenter.ConfigCenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import wdb.android.jalnelix.com.basewx.util.WeexConfig;
import wdb.android.jalnelix.com.basewx.util.VersionUtils;
import wdb.android.jalnelix.com.basewx.util.FileUtils;

public enum VDWeexBoardManager {
    INSTANCE;

    private static final String VD_WEEX_CONFIG_BASE_KEY = "base";

    private static final String VD_WEEX_DIR_NAME = "vdweex";
    private static final String VD_WEEX_CONFIG_ROOT_KEY = "vdweex";

    /**
     * Stays null until hasBaseJsFile or copyAssetToFile has read some content.
     */
    private String baseJsRes;

    public void preFetchBaseJs() {
        // Loading comes first so that a local file exists before shouldDownload compares versions
        // against it.
        loadBaseJs();
        checkUpdate();
    }

    public String getBaseJsRes() {
        return baseJsRes;
    }

    private void checkUpdate() {
        // Downloads from the URL that WeexConfig gives for "/base", but only when that URL carries
        // a newer version.
        String baseJsUrl = WeexConfig.getWeexBundleUrl("/" + VD_WEEX_CONFIG_BASE_KEY);
        downloadIfNeed(baseJsUrl);
        ConfigCenter.getInstance()
                    .addConfigChangedListener(Globals.getApplication(), VD_WEEX_CONFIG_ROOT_KEY, new ConfigCenter.OnConfigChangedListener() {
                        @Override
                        public void configChanged(String key, Object value) {
                            if (value == null) {
                                return;
                            }
                            // The "vdweex" config value is read as a JSON object whose "base"
                            // entry holds the bundle URL.
                            String data = (String) value;
                            Map<String, String> jsonObject = JSON.parseObject(data, Map.class);
                            if (jsonObject != null && jsonObject.containsKey(VD_WEEX_CONFIG_BASE_KEY)) {
                                String url = jsonObject.get(VD_WEEX_CONFIG_BASE_KEY);
                                downloadIfNeed(url);
                            }
                        }
                    });
    }

    private void downloadIfNeed(String baseJsUrl) {
        if (TextUtils.isEmpty(baseJsUrl)) {
            return;
        }
        String version = getVersionInUrl(baseJsUrl);
        // Example: ".../1.2.3/base.js" gives version "1.2.3". An empty version, or one that is not
        // newer, stops the download.
        if (TextUtils.isEmpty(version) || !shouldDownload(version)) {
            return;
        }

        downloadBase(baseJsUrl, version);
    }

    private void downloadBase(String baseJsUrl, String version) {
        // Creates the vdweex directory when it is missing, then targets vdweex_base_<version>.js
        // inside it.
        File file = new File(getBaseJsDirName());
        if (!file.exists()) {
            file.mkdir();
        }
        String fileName = generateFileName(version);
        file = new File(file, fileName);
        WDDownload.getInstance().singleDownloadAsync(baseJsUrl, file, new WDSingleDownloadCallback() {
            // Nothing to do on success, because the file already lies where hasBaseJsFile will
            // look on the next load.
            @Override
            public void onSuccess(File file, long length) {
                //ok,don't care
            }

            @Override
            public void onFail(Throwable throwable) {
                commitProcessBaseJsException(throwable);
            }

            @Override
            public void onDownloadProgress(long currentSize, long totalSize, float progress, long speed) {
            }
        });

    }

    private boolean shouldDownload(String version) {
        String fileName = generateFileName(version);
        File file = new File(getBaseJsDirName());
        //目录不存在或为空
        if (!file.isDirectory() || file.list() == null || file.list().length == 0) {
            return true;
        }
        String[] files = file.list();
        String latestJsFileName = findLatestJs(files);

        // Passes the newest local file name and the name the download would get to
        // VersionUtils.isNewerVersion.
        return VersionUtils.isNewerVersion(latestJsFileName, fileName);
    }

    /**
     * Copies the stream into memory in 1024-byte chunks, then closes both streams. On an
     * IOException the bytes read so far are returned.
     */
    private static byte[] readInputStream(InputStream inputStream) {
        /**
         * 保存数据到内存中
         */
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = -1;
        try {
            if (inputStream != null) {
                while ((length = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, length);
                }
            }
            bos.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //read()一次返回的字节很少，很多次才能读完，所以返回二进制数据要用ByteArrayOutputStream
        return bos.toByteArray();
    }

    private void loadBaseJs() {
        // An existing local file wins; the asset is copied only when the directory is missing or
        // empty.
        if (hasBaseJsFile()) {
            return;
        }
        copyAssetToFile();
    }

    private void copyAssetToFile() {
        String fileName = null;
        byte[] bytes = null;
        try {
            String[] files = Globals.getApplication().getResources().getAssets().list("weex");
            fileName = findLatestJs(files);
            bytes = readInputStream(Globals.getApplication().getAssets().open("weex/" + fileName));
            baseJsRes = new String(bytes,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // This path does not return, so the bytes are still written to disk. After an
            // IOException, by contrast, nothing is written.
            commitProcessBaseJsException(e);
        } catch (IOException e) {
            e.printStackTrace();
            commitProcessBaseJsException(e);
            return;
        }
        // Renames the asset to vdweex_base_<version>.js, using the version in the asset's own
        // name, so it follows the same naming as downloads. A name without that version gives
        // "vdweex_base_.js".
        if (!TextUtils.isEmpty(fileName)) {
            String version = getVersionInLocal(fileName);
            fileName = generateFileName(version);
            FileUtils.writeFile(getBaseJsDirName(), fileName,bytes);
        }

    }

    private void commitProcessBaseJsException(Throwable throwable) {
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
        builder.setEventId(3210);
        builder.setArg1("get base.js failed");
        builder.setArg2(throwable.toString());
        WDUT.commitEvent(builder);
    }

    private boolean hasBaseJsFile() {
        File file = new File(getBaseJsDirName());
        //目录不存在或为空
        if (!file.isDirectory() || file.listFiles() == null || file.listFiles().length <= 0) {
            return false;
        }
        String[] files = file.list();
        String latestJsFileName = findLatestJs(files);
        baseJsRes = FileUtils.readFile(getBaseJsDirName(), latestJsFileName);
        return true;
    }

    private String findLatestJs(String[] files) {
        String fileName;
        // A single file is taken without parsing its name. With several files, the pick starts at
        // the 0.0.0 name and is replaced whenever isNewerVersion(currentVersion, candidateVersion)
        // holds. An empty array returns the 0.0.0 name itself.
        if (files.length == 1) {
            fileName = files[0];
        } else {
            //找到最新文件
            fileName = "vdweex_base_0.0.0.js";
            for (String file : files) {
                if (VersionUtils.isNewerVersion(getVersionInLocal(fileName), getVersionInLocal(file))) {
                    fileName = file;
                }
            }
        }
        return fileName;
    }

    private String generateFileName(String version) {
        return "vdweex_base_" + version + ".js";
    }

    private String getBaseJsDirName() {
        return Globals.getApplication().getFilesDir().getAbsolutePath() + File.separator + VD_WEEX_DIR_NAME;
    }

    /**
     * Example: "vdweex_base_1.2.3.js" splits into ["vdweex", "base", "1.2.3.js"], and the text
     * before the last dot gives "1.2.3". Fewer than three parts gives "". A third part with no dot
     * throws, which is reported, and the result is "".
     */
    private String getVersionInLocal(String fileName) {
        String version = "";
        try {
            if (!TextUtils.isEmpty(fileName)) {
                String[] splits = fileName.split("_");
                if (splits.length < 3) {
                    //不合格的文件名
                } else {
                    version = splits[2].substring(0, splits[2].lastIndexOf("."));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            commitProcessBaseJsException(t);
        }

        return version;
    }

    private String getVersionInUrl(String baseJsUrl) {
        try {
            if (TextUtils.isEmpty(baseJsUrl)) {
                return "";
            }
            Uri uri = Uri.parse(baseJsUrl);
            List<String> paths = uri.getPathSegments();
            if (paths != null) {
                // Example: path "/a/1.2.3/base.js" has the segments [a, 1.2.3, base.js], giving
                // "1.2.3". A path with fewer than two segments throws, which is reported, and ""
                // is returned.
                return paths.get(paths.size() - 2);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            commitProcessBaseJsException(e);
        }
        return "";
    }
}
