package com.jalnelix.android.lib.imagecompress.ut;

import android.app.Application;

import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.manager.CompressManager;
import com.jalnelix.android.lib.imagecompress.base.manager.CompressTrackInfo;
import com.jalnelix.android.lib.imagecompress.base.manager.CompressTrackListener;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.util.HashMap;

/**
 * Reports every compression's outcome (formats, sizes, times, or the error) as an analytics event:
 * once set up, each CompressManager the app gets carries the reporting listener.
 */
public class CompressUTUploadHelper {

    private static final int EVENT_ID = 3102;
    private static final String PAGE = "imageCompress";
    private static volatile boolean setup;

    private static final CompressTrackListener REPORTER = new CompressTrackListener() {
        @Override
        public void onCompressStart(CompressTrackInfo info) {
        }

        @Override
        public void onImageFormatCheck(CompressTrackInfo info) {
        }

        @Override
        public void onImageDecode(CompressTrackInfo info) {
        }

        @Override
        public void onCompressEnd(CompressTrackInfo info) {
            report(info, null);
        }

        @Override
        public void onCompressFailure(CompressTrackInfo info, Throwable throwable) {
            report(info, throwable);
        }
    };

    public static synchronized void setup(Application application) {
        if (setup || application == null) {
            return;
        }
        setup = true;
        VDImageCompress.addManagerApplyer(new VDImageCompress.IManagerApplyer() {
            @Override
            public void onApply(CompressManager manager) {
                manager.addCompressTrackListener(REPORTER);
            }
        });
    }

    private static void report(CompressTrackInfo info, Throwable error) {
        HashMap<String, String> args = new HashMap<>();
        args.put("srcFormat", String.valueOf(info.srcImgFormat));
        args.put("dstFormat", String.valueOf(info.compressImgFormat));
        args.put("srcSize", String.valueOf(info.sourceSize));
        args.put("srcWidth", String.valueOf(info.sourceWidth));
        args.put("srcHeight", String.valueOf(info.sourceHeight));
        args.put("dstSize", String.valueOf(info.compressSize));
        args.put("dstWidth", String.valueOf(info.compressWidth));
        args.put("dstHeight", String.valueOf(info.compressHeight));
        args.put("decodeTime", String.valueOf(info.decodeTime));
        args.put("compressTime", String.valueOf(info.compressTime));
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID)
                .setPage(PAGE)
                .setArg1(error == null ? "1" : "0");
        if (error != null) {
            args.put("error", String.valueOf(error));
            builder.setFailed(true);
        }
        builder.setArgs(args);
        try {
            WDUT.commitEvent(builder);
        } catch (Throwable ignore) {
            // Reporting never breaks compressing.
        }
    }
}
