/*
 * Serializable holder of upload, session, sampling, priority and crash settings as plain public
 * fields. utUploadWithLodi starts true, and every other field starts at its Java default of false,
 * 0 or null.
 */
package com.jalnelix.android.lib.ut.bean.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unused")
public class Config implements Serializable{

    public boolean utUploadWithLodi = true;

    public boolean utEnabled;

    public int utUploadStrategy;

    public HashMap<String, Integer> utBatchNumOfUpload;

    public int utDurationOfResetSession;

    public int utSelfSampleRate;

    public boolean utCrashEnabled;

    public ArrayList<Sampling> utSampleRateList;

    public ArrayList<Priority> utEventPriorityList;
}
