/*
 * Uploads one local file to a media server, either in a single request or in 20480-byte blocks,
 * and passes success, failure and progress to a caller listener. run builds an optional converted
 * temp file and a wrapping listener, uploadByPolicy lists the fragments, and startUpload sends one
 * fragment through UploadUtil.uploadData, calling itself again from the part-accepted and
 * repeated-part callbacks. Two static collections shared by every task carry resume state:
 * accepted part keys, and the seqID of a block upload that failed after some parts succeeded. A
 * later task for the same path and content reuses that seqID and resends its recorded parts after
 * the rest.
 */
package com.fenvolin.net.upload;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.KDUtil;
import com.fenvolin.net.upload.UploadDataHelper.IFileDataConversion;
import com.fenvolin.net.upload.UploadDataHelper.UploadPolicy;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class UploadDataTask implements Runnable {
    private static Logger logger = UploadUtil.getLogger();
    private Context mContext;
    /**
     * 本次上传文件本地路径
     */
    private String mLocalFilePath;
    /**
     * 用来保存已经上传过的文件块
     */
    private static final Set<String> mUploadedParts = Collections.synchronizedSet(new HashSet<String>());
    /**
     * 用来保存本次上传的块
     */
    private List<Fragment> mUploadFragments;
    /**
     * 每次上传文件块之前都又唯一的序列号来标识，以防止出现重复文件块
     */
    private String mSeqID;
    /**
     * 上传失败的文件的seqID需要缓存在这里，
     * 因为出现故障的文件，下次上传时，可以接着之前没有上传的块继续上传
     */
    private static final Map<String, String> mSeqIDMap = new ConcurrentHashMap<String, String>();
    /**
     * Extra entries that UploadUtil merges into the per-request param JSON; entries with an empty
     * key or value are dropped there.
     */
    private Map<String, String> mParams;
    /**
     * The file that is actually read and sent. It is either the original path or a cache-dir copy
     * named after mSeqID when a conversion is given, and it is null when the conversion yields no
     * data.
     */
    private File mTempFile;
    private UploadDataHelper.UploadPolicy mUploadPolicy;
    private IFileDataConversion mFileDataConversion;
    private IUploadDataListener mCustomerUploadListener;
    /**
     * A wrapper built in uploadPrepare that forwards to the caller listener and then deletes the
     * temp copy and clears or saves resume state. Every internal success or failure path reports
     * through it rather than through mCustomerUploadListener.
     */
    private IUploadDataListener mUploadListener;
    private IMediaType mMediaType;
    /**
     * The block size for BLOCK uploads, 20 * 1024 = 20480 bytes, used both to count parts and to
     * seek inside the file.
     */
    private static int MAX_UPLOAD_IMG_PART_SIZE = 20 * 1024;

    public UploadDataTask(Context context, IMediaType mediaType, String filePath, Map<String, String> params,
                          IFileDataConversion conversion, IUploadDataListener listener, UploadDataHelper.UploadPolicy policy) {
        this.mContext = context;
        this.mLocalFilePath = filePath;
        this.mParams = params;
        // The seqID is fixed at construction, reading mSeqIDMap as it is then. A seqID saved by an
        // earlier failed block upload of the same path and content is reused, so createPartKey
        // yields the same keys as before and those parts start as UPLOADED.
        this.mSeqID = createSeqID(filePath);
        this.mFileDataConversion = conversion;
        this.mCustomerUploadListener = listener;
        this.mMediaType = mediaType;
        this.mUploadPolicy = policy;
    }

    @Override
    public void run() {
        // This must run first because it sets mTempFile and mUploadListener, which everything
        // after it reads. If the conversion returns null or empty data, mTempFile stays null and
        // the else branch reports "file not found".
        uploadPrepare();
        if (mTempFile != null && mTempFile.exists()) {
            uploadByPolicy();
        } else {
            if (mUploadListener != null) {
                mUploadListener.onUploadFail(mLocalFilePath, new UploadRequestError("file not found"));
            }
        }
    }

    private synchronized void uploadPrepare() {
        mTempFile = new File(mLocalFilePath);
        if (mFileDataConversion != null) {
            mTempFile = createTempFile(mContext, mTempFile, mFileDataConversion);
        }
        mUploadListener = new IUploadDataListener() {
            @Override
            public void onUploadSuccess(String path, IMediaType.IMediaResult result) {
                if (mCustomerUploadListener != null) {
                    mCustomerUploadListener.onUploadSuccess(path, result);
                }
                // On success, this task's part keys and any saved seqID for it are removed, so a
                // later upload of the same file starts fresh.
                cleanReferenceStatus();
                // The path passed in is mLocalFilePath, so the comparison keeps the caller's own
                // file when no conversion happened and deletes only a converted cache copy.
                if (mTempFile != null && mTempFile.exists() && !mTempFile.getAbsolutePath().equals(new File(path).getAbsolutePath())) {
                    mTempFile.delete();
                    logger.d("delete temp file success");
                }
            }

            @Override
            public void onUploadFail(String filePath, Throwable error) {
                if (mCustomerUploadListener != null) {
                    mCustomerUploadListener.onUploadFail(filePath, error);
                }
                /**
                 * 本次上传失败之后，需要缓存当前上传失败文件的seqID，
                 * 因为分块上传如果出现上传故障，下次再次上传时可以接着上次传了一半的继续上传
                 */
                if (mUploadPolicy == UploadPolicy.BLOCK && hasUploadedPart()) {
                    // The seqID is saved only when at least one fragment reached SUCCESS in this
                    // attempt. The key is the md5 of path plus file MD5, which is what createSeqID
                    // looks up next time.
                    mSeqIDMap.put(createFileUniqueCode(mLocalFilePath), mSeqID);
                }
                if (mTempFile != null && mTempFile.exists() && !mTempFile.getAbsolutePath().equals(new File(filePath).getAbsolutePath())) {
                    mTempFile.delete();
                    logger.d("delete temp file success");
                }
            }

            @Override
            public void onUploadProgress(long current, long total) {
                if (mCustomerUploadListener != null) {
                    mCustomerUploadListener.onUploadProgress(current, total);
                }
            }
        };
    }

    private void uploadByPolicy() {
        // Fragments are numbered from 1. A fragment starts as UPLOADED if seqID_index is already
        // in the shared set: with a reused seqID whose parts 1 and 2 were recorded, those two
        // start UPLOADED and the rest UNSTARTED.
        mUploadFragments = new ArrayList<Fragment>();
        for (int i = 0; i < getPartCount(mUploadPolicy); i++) {
            Fragment fragment = new Fragment();
            fragment.index = i + 1;
            fragment.status = mUploadedParts.contains(createPartKey(fragment.index)) ?
                    PartStatus.UPLOADED : PartStatus.UNSTARTED;
            mUploadFragments.add(fragment);
        }
        startUpload(mUploadPolicy);
        logger.d("upload data by " + mUploadPolicy.name());
    }

    private void startUpload(final UploadPolicy uploadPolicy) {
        try {
            // This is null when no UNSTARTED or UPLOADED fragment remains, for example after a
            // zero-length BLOCK file produced no fragments, and that case is reported as a
            // failure.
            Fragment fragment = scheduleNextFragment();
            if (fragment == null) {
                if (mUploadListener != null) {
                    mUploadListener.onUploadFail(mLocalFilePath, new UploadRequestError("Unable to get the file contents"));
                }
                return;
            }
            final PartDataInfo partDataInfo = new PartDataInfo();
            partDataInfo.filePath = mTempFile.getAbsolutePath();
            partDataInfo.seqID = mSeqID;
            if (uploadPolicy == UploadPolicy.BLOCK) {
                // Only BLOCK reads bytes into memory. WHOLE leaves data null, so UploadUtil sends
                // the file itself and uses the whole-file MD5 for md5_cur.
                partDataInfo.data = getPartData(fragment.index, getPartSize(uploadPolicy));
            }
            partDataInfo.splitNum = getPartCount(uploadPolicy);
            partDataInfo.curIndex = fragment.index;
            if (uploadPolicy == UploadPolicy.BLOCK && (partDataInfo.data == null || partDataInfo.data.length == 0)) {
                if (mUploadListener != null) {
                    mUploadListener.onUploadFail(mLocalFilePath, new UploadRequestError("Unable to get the file contents"));
                }
                return;
            }
            // The callbacks drive the loop. An accepted part and a repeated part both mark the
            // fragment SUCCESS and re-enter startUpload for the next one, while merge failure,
            // part failure and whole-file success stop it.
            UploadUtil.uploadData(mContext, mMediaType, mParams, partDataInfo, new IPartUploadListener() {
                @Override
                public void onPartUploadSuccess(PartDataInfo dataInfo) {
                    logger.d("part upload success, parts:" + dataInfo.splitNum + " part index:" + dataInfo.curIndex);
                    if (uploadPolicy == UploadPolicy.BLOCK) {
                        // The key also goes into the shared set, so a later task with the same
                        // seqID marks this part UPLOADED.
                        updatePartCacheStatus(dataInfo.curIndex, PartStatus.SUCCESS);
                    } else {
                        mUploadFragments.get(0).status = PartStatus.SUCCESS;
                    }
                    startUpload(uploadPolicy);
                }

                @Override
                public void onMergerFail(PartDataInfo dataInfo) {
                    logger.d("part upload success but merger fail");
                    if (mUploadListener != null) {
                        mUploadListener.onUploadFail(mLocalFilePath, new UploadRequestError("part upload success but merger fail"));
                    }
                }

                @Override
                public void onRepeatPart(PartDataInfo dataInfo) {
                    logger.d("Although the block repeat but also identified as successful, parsts:" + dataInfo.splitNum + " part index:" + dataInfo.curIndex);
                    if (uploadPolicy == UploadPolicy.BLOCK) {
                        updatePartCacheStatus(dataInfo.curIndex, PartStatus.SUCCESS);
                    } else {
                        mUploadFragments.get(0).status = PartStatus.SUCCESS;
                    }
                    startUpload(uploadPolicy);
                }

                @Override
                public void onPartUploadFail(Throwable e) {
                    logger.d(new StringBuilder().append("part upload fail, error[").append(e == null ? "unknown exception" : e.getMessage()).append("]").toString());
                    if (uploadPolicy == UploadPolicy.BLOCK) {
                        // FAIL fragments are passed over by scheduleNextFragment. The wrapper
                        // listener then saves the seqID if an earlier part of this attempt
                        // succeeded.
                        updatePartCacheStatus(partDataInfo.curIndex, PartStatus.FAIL);
                    }
                    if (mUploadListener != null) {
                        mUploadListener.onUploadFail(mLocalFilePath, e);
                    }
                }

                @Override
                public void onFileUploadSuccess(String filePath, IMediaType.IMediaResult result) {
                    logger.d("file upload success, file path:" + mLocalFilePath + " result[" + result.toString() + "]");
                    if (mUploadListener != null) {
                        mUploadListener.onUploadSuccess(mLocalFilePath, result);
                    }
                }

                @Override
                public void onUploadProgress(long current, long total, PartDataInfo dataInfo) {
                    if (mUploadListener != null) {
                        if (uploadPolicy == UploadPolicy.WHOLE) {
                            mUploadListener.onUploadProgress(current, total);
                        } else {
                            // Block progress is the request's current bytes times the part index
                            // over the part count: index 2 of 3 with current 10000 gives 2*10000/3
                            // = 6666, while total is passed through unchanged.
                            mUploadListener.onUploadProgress(dataInfo.curIndex * current / dataInfo.splitNum, total);
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Any exception while reading a block, building params or dispatching the request
            // becomes a failure callback instead of escaping run.
            logger.e("upload data error", e);
            if (mUploadListener != null) {
                mUploadListener.onUploadFail(mLocalFilePath, e);
            }

        }
    }

    /**
     * Reads block curIndex (1-based) by seeking to (curIndex-1)*partSize. For a 50000-byte file
     * with 20480-byte blocks, block 3 starts at 40960, reads 9040 bytes, and the array is trimmed
     * to that length. It returns null for an absent file, a read at end of file, or any exception.
     */
    private byte[] getPartData(int curIndex, int partSize) {
        byte[] part = null;
        FileInputStream fis = null;
        try {
            if (mTempFile == null || !mTempFile.exists()) {
                return null;
            }
            fis = new FileInputStream(mTempFile);
            FileChannel fc = fis.getChannel();
            fc.position((curIndex - 1) * partSize);
            ByteBuffer bf = ByteBuffer.allocate(partSize);
            int readSize = fc.read(bf);
            if (readSize == -1) {
                return null;
            }
            part = bf.array();
            if (readSize != partSize) {
                part = Arrays.copyOf(part, readSize);
            }
            return part;
        } catch (Exception e) {
            logger.e("get part data error", e);
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * For BLOCK this is the ceiling of file length over block size: 50000 / 20480 is 2 remainder
     * 9040, giving 3 parts, while exactly 40960 bytes gives 2. A zero-length file gives 0, and
     * WHOLE is always 1.
     */
    private int getPartCount(UploadPolicy policy) {
        int totalPartCount = 1;
        if (policy == UploadPolicy.WHOLE) {
            totalPartCount = 1;
        } else if (policy == UploadPolicy.BLOCK) {
            final long fileRealSize = mTempFile.length();
            long l = fileRealSize / this.getPartSize(policy);
            if (fileRealSize % getPartSize(policy) == 0) {
                totalPartCount = (int) l;
            }
            else{
                totalPartCount = (int) (l + 1);
            }
        }
        return totalPartCount;
    }

    /**
     * WHOLE returns the file length cast to int; every other policy uses the fixed block size.
     */
    private int getPartSize(UploadPolicy policy) {
        int size = 0;
        if (policy == UploadPolicy.WHOLE) {
            size = (int)mTempFile.length();
        } else {
            size = MAX_UPLOAD_IMG_PART_SIZE;
        }
        return size;
    }

    /**
     * Only SUCCESS is written to the shared set. Either way, the fragment with the matching
     * 1-based index takes the new status.
     */
    private void updatePartCacheStatus(int index, PartStatus status) {
        if (status == PartStatus.SUCCESS) {
            mUploadedParts.add(createPartKey(index));
        }
        for (int i = 0; i < mUploadFragments.size(); i++) {
            Fragment frg = mUploadFragments.get(i);
            if (frg.index == index) {
                frg.status = status;
                break;
            }
        }
    }

    /**
     * The first pass returns the first UNSTARTED fragment in index order, passing over SUCCESS and
     * FAIL. Only when none is left does the second pass return the first UPLOADED one, so parts
     * recorded by an earlier attempt are resent after new ones. Each resend turns that fragment
     * SUCCESS, so the next call moves on to the following UPLOADED fragment.
     */
    private Fragment scheduleNextFragment() {

        if (mUploadFragments == null || mUploadFragments.size() == 0) {
            return null;
        }
        /**
         * step 1: 找到未上传过的文件块，
         * step 2: 否则取第一个之前已上传过的文件块
         */
        for (int i = 0; i < mUploadFragments.size(); i++) {
            Fragment frg = mUploadFragments.get(i);
            if (frg.status == PartStatus.UPLOADED) {
                logger.d("The current block has uploaded");
            } else if (frg.status == PartStatus.UNSTARTED) {
                return frg;
            }
        }
        for (int i = 0; i < mUploadFragments.size(); i++) {
            Fragment frg = mUploadFragments.get(i);
            if (frg.status == PartStatus.UPLOADED) {
                return frg;
            }
        }
        return null;
    }

    /**
     * This is true if any fragment reached SUCCESS in this task, and it decides whether a failed
     * block upload keeps its seqID for resuming.
     */
    private boolean hasUploadedPart() {
        if (mUploadFragments == null || mUploadFragments.size() == 0) {
            return false;
        }
        boolean uploaded = false;
        for (int i = 0; i < mUploadFragments.size(); i++) {
            Fragment frg = mUploadFragments.get(i);
            if (frg.status == PartStatus.SUCCESS) {
                uploaded = true;
                break;
            }
        }
        return uploaded;
    }

    private void cleanReferenceStatus() {
        /**
         * 上传成功之后，需要清理掉本次文件上传的改变副本状态
         */
        Set<String> tmpSet = new HashSet<String>();
        // Iterating a Collections.synchronizedSet requires locking on the set. Part keys are seqID
        // + "_" + index, so the prefix selects this upload's keys, which are gathered first and
        // removed after the loop so the set is not changed during iteration.
        synchronized (mUploadedParts) {
            for (String key : mUploadedParts) {
                if (key.startsWith(mSeqID)) {
                    tmpSet.add(key);
                }
            }
        }
        if (tmpSet != null && tmpSet.size() > 0) {
            mUploadedParts.removeAll(tmpSet);
        }
        // mSeqIDMap is keyed by the file unique code, so drop entries by their seqID value
        mSeqIDMap.values().remove(mSeqID);
    }

    /**
     * Writes the converted bytes to a cache file named after mSeqID, which is why mSeqID must be
     * set before uploadPrepare; a null or empty result yields null.
     */
    private File createTempFile(Context context, File tempFile, IFileDataConversion fileDataConversion) {
        byte[] fileData = fileDataConversion.convertFileData(tempFile);
        return UploadUtil.createTempFile(context, mSeqID, fileData);
    }

    private String createSeqID(String filePath) {
        String uniqueCode = createFileUniqueCode(filePath);
        String seqID = "";
        if (mSeqIDMap.containsKey(uniqueCode)) {
            logger.d("use seqID with the previous seqID[" + filePath + "]");
            seqID = mSeqIDMap.get(uniqueCode);
        } else {
            logger.d("create new seqID[" + filePath + "]");
            // A new seqID is the unique code followed by a random integer from 0 to 99999, so two
            // fresh uploads of the same file normally get different seqIDs.
            seqID = uniqueCode + ((int) (Math.random() * 100000));
        }
        return seqID;
    }

    private String createFileUniqueCode(String filePath) {
        // Hashes the path joined with the file's content MD5, so the same path with changed
        // content gives a different code and does not resume the old upload.
        return KDUtil.md5(filePath + KDUtil.getFileMD5(new File(filePath)));
    }

    private String createPartKey(int part) {
        // For example, seqID S and part 3 give the key S_3, the form that cleanReferenceStatus
        // matches by prefix.
        return mSeqID + "_" + part;
    }

    /**
     * This is the per-request description handed to UploadUtil and passed back in its callbacks;
     * data is null for WHOLE uploads.
     */
    public static class PartDataInfo {
        /**
         * 本次需要上传的文件块数据
         */
        public byte[] data;
        /**
         * 生成本次上传文件块序列号
         */
        public String seqID;
        /**
         * 本次上传文件块数据所属的文件的本地路径
         */
        public String filePath;
        /**
         * 本次上传文件的总块数
         */
        public int splitNum;
        /**
         * 本次需要上传的块的序号
         */
        public int curIndex;
    }

    public interface IPartUploadListener {
        /**
         * 单个文件块上传成功
         *
         * @param partDataInfo 文件信息
         */
        void onPartUploadSuccess(PartDataInfo partDataInfo);

        /**
         * 全部文件块上传成功，合并失败
         *
         * @param partDataInfo 文件信息
         */
        void onMergerFail(PartDataInfo partDataInfo);

        /**
         * 文件块重复上传
         *
         * @param partDataInfo 文件信息
         */
        void onRepeatPart(PartDataInfo partDataInfo);

        /**
         * 单个文件块上传失败
         *
         * @param error 错误信息
         */
        void onPartUploadFail(Throwable error);

        /**
         * 所有文件块全部上传成功，并且合并成功
         */
        void onFileUploadSuccess(String filePath, IMediaType.IMediaResult result);

        /**
         * 对应一个文件块的上传进度
         *
         * @param current  已经上传的字节数
         * @param total    总字节数
         * @param dataInfo 文件块的信息
         */
        void onUploadProgress(long current, long total, PartDataInfo dataInfo);
    }

    /**
     * UNSTARTED and UPLOADED are the states scheduleNextFragment picks from, and UPLOADED means
     * the key was already in the shared set when the task began. SUCCESS and FAIL are final for
     * this task.
     */
    enum PartStatus {
        UNSTARTED,
        UPLOADED,
        SUCCESS,
        FAIL
    }

    static class Fragment {
        /**
         * 当前文件块的状态--用来标识是否已经成功上传或者上次失败的文件 (分块上传才有效)
         */
        public PartStatus status;
        /**
         * 当前文件块对于文件总块集合的索引值
         */
        public int index;

    }

    /**
     * A logging-only implementation; progress callbacks are ignored.
     */
    public static class DefaultPartUploadListener implements IPartUploadListener {

        @Override
        public void onPartUploadSuccess(PartDataInfo partDataInfo) {
            logger.d("part upload success, filePath[" + partDataInfo.filePath + "]-index[" + partDataInfo.curIndex + "]");
        }

        @Override
        public void onMergerFail(PartDataInfo partDataInfo) {
            logger.e("merger fail, filePath[" + partDataInfo.filePath + "]");
        }

        @Override
        public void onRepeatPart(PartDataInfo partDataInfo) {
            logger.e("repeat part, filePath[" + partDataInfo.filePath + "]");
        }

        @Override
        public void onPartUploadFail(Throwable error) {
            logger.e(new StringBuilder().append("part upload fail, error[").append(error == null ? "unknown exception" : error.getMessage()).append("]").toString());
        }

        @Override
        public void onFileUploadSuccess(String filePath, IMediaType.IMediaResult result) {
            logger.d("file upload success, filePath[" + filePath + "]-url[" + result.toString() + "]");
        }

        @Override
        public void onUploadProgress(long current, long total, PartDataInfo dataInfo) {

        }

    }
}
