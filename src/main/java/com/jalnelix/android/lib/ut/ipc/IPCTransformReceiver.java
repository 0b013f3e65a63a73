/*
 * Turns broadcast Intents back into WDUT calls, so a sender that can only broadcast still has the
 * commit performed in the process where this receiver runs. onReceive compares the action with a
 * fixed set of strings, reads the extras that action uses and passes them straight to the matching
 * WDUT method. Actions outside the set are ignored. Missing string or serializable extras reach
 * WDUT as null.
 */
package com.jalnelix.android.lib.ut.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.util.HashMap;

public class IPCTransformReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent){
        String action = intent.getAction();
        if("com.jalnelix.android.lib.ut.ACTION_COMMIT_CLICK_EVENT".equals(action)){
            // The properties extra is cast to a raw HashMap, so a serializable of any other type
            // makes this throw ClassCastException.
            WDUT.commitClickEvent(intent.getStringExtra("key_value"), (HashMap) intent.getSerializableExtra("key_properties"), (Page)intent.getSerializableExtra("key_page"));
        }else  if("com.jalnelix.android.lib.ut.ACTION_COMMIT_EVENT".equals(action)){
            WDUT.commitEvent((TraceInfo.TraceBuilder) intent.getSerializableExtra("key_trace_info"));
        }else  if("com.jalnelix.android.lib.ut.ACTION_FAST_COMMIT_EVENT".equals(action)){
            WDUT.fastCommitEvent((TraceInfo.TraceBuilder) intent.getSerializableExtra("key_trace_info"));
        }else  if("com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_LOGIN".equals(action)){
            WDUT.commitUserLogin(intent.getStringExtra("key_user_id"), intent.getStringExtra("key_user_phone_number"));
        }else  if("com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_REGISTER".equals(action)){
            WDUT.commitUserRegister(intent.getStringExtra("key_user_id"), intent.getStringExtra("key_user_phone_number"));
        }else  if("com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_LOGOUT".equals(action)){
            WDUT.commitUserLogout();
        }else  if("com.jalnelix.android.lib.ut.ACTION_COMMIT_CRASH".equals(action)){
            // Any Throwable from reading these extras or from commitCrash is caught and dropped,
            // so this branch returns normally even when the commit fails.
            try{
                WDUT.commitCrash((Throwable) intent.getSerializableExtra("key_throwable"), (HashMap)intent.getSerializableExtra("key_properties"));
            }catch(Throwable t){
            }
        }else  if("com.jalnelix.android.lib.ut.ACTION_COMMIT_PUSH_ARRIVE".equals(action)){
            // isIgnore, unlike the other keys, has no key_ prefix and reads as false when absent.
            WDUT.commitPushArrive(intent.getStringExtra("key_push_channel"), intent.getBooleanExtra("isIgnore", false), (HashMap)intent.getSerializableExtra("key_properties"));
        }else  if("com.jalnelix.android.lib.ut.ACTION_COMMIT_PUSH_DISPLAY".equals(action)){
            WDUT.commitPushDisplay(intent.getStringExtra("key_push_channel"), (HashMap) intent.getSerializableExtra("key_properties"));
        }else  if("com.jalnelix.android.lib.ut.ACTION_COMMIT_PUSH_OPEN".equals(action)){
            WDUT.commitPushOpen(intent.getStringExtra("key_push_channel"), (HashMap)intent.getSerializableExtra("key_properties"));
        }else  if("com.jalnelix.android.lib.ut.ACTION_COMMIT_EXPOSURE".equals(action)){
            WDUT.commitExposure(intent.getStringExtra("key_page_name"), (HashMap) intent.getSerializableExtra("key_properties"));
        }
    }
}
