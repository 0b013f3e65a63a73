package com.jalnelix.android.lib.supdate;

import java.io.Serializable;

/**
 * Outcome of one patch merge, handed from MergeService to MergeResultService and broadcast on to
 * the update library: result 1 is success, other codes are failures; e holds the thrown error.
 */
public class MergeResult implements Serializable {
    public int result;
    public long costTime;
    public Exception e;
    public String rawPathFilePath;
}
