/*
 * Forwards VAP monitoring records to WDUT analytics. commit copies the event id, page, three args,
 * the args map and the duration from MonitorModel into a UTEvent builder and commits it. It prints
 * the model only in debug configuration and swallows any exception.
 */
package com.qualator.network.vap.ut;

import android.util.Log;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UTEvent;
import com.jalnelix.vap.android.monitor.MonitorModel;
import com.jalnelix.vap.android.monitor.VapMonitor;
import com.qualator.network.vap.core.VapCore;

public class UTMonitor implements VapMonitor {
    @Override
    public void commit(MonitorModel model) {
        try {
            final UTEvent.Builder builder = new UTEvent.Builder();

            builder.setEventId(model.getEventId())
                    .setPage(model.getPage())
                    .setArg1(model.getArg1())
                    .setArg2(model.getArg2())
                    .setArg3(model.getArg3())
                    .setArgs(model.getArgs())
                    .setDuration(model.getDuration());
            WDUT.commitEvent(builder);
            // The whole model is logged only when the VapCore configuration is in debug mode.
            if(VapCore.getInstance().getConfiguration().isDebug()){
                Log.e("UTMonitor","[model]:"+model);
            }
            // This completion line is logged at error level on every successful commit, whether or
            // not debug is on.
            Log.e("UTMonitor","WDUT.commitEvent(builder) finished");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getVersion() {
        // The version reported to VapMonitor is this fixed string.
        return "0.5.8";
    }
}
