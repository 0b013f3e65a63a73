/*
 * Receives a broadcast whose "log" extra holds JSON, parses it with fastjson into a
 * DeployTraceLog, and commits that log through WTReport.
 */
package com.android.jalnelix.lib.dync.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;

public class UTReceiver extends BroadcastReceiver {
  final static String EXTRA_LOG = "log";

  @Override
  public void onReceive(final Context context, Intent intent) {
    final DeployTraceLog log = JSON.parseObject(intent.getStringExtra(EXTRA_LOG), DeployTraceLog.class);
    WTReport.getInstance(context).commitEvent(log);
  }
}
