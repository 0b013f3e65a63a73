/*
 * Handles the local-push broadcast. It reads a JumpEntityInfo from the "data" extra and either
 * runs its jump action or cancels the alarm and records the push id. The action runs only when the
 * entity has extras and they carry no expiry, or an expiry still in the future. Any exception,
 * including one from a missing entity, is caught and printed.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.jump.JumpAction;
import com.fenvolin.qualator.buyer.jump.JumpEntityInfo;
import com.fenvolin.qualator.buyer.jump.JumpFactory;
import com.fenvolin.qualator.buyer.util.LocalPrefs;
import com.fenvolin.qualator.buyer.util.LogFactory;

public class LocalPushReceiver extends BroadcastReceiver {
	private static final Logger logger = LogFactory.getLogger();

	// Never executes; only keeps a reference to Predicate
	static {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean located = "com.fenvolin.qualator.buyer.action.local_push".equals(intent.getAction());
		try{
			if(located){
				JumpEntityInfo entity = (JumpEntityInfo)intent.getParcelableExtra("data");
				Bundle extr = entity.extras ;
				// An expire of 0 means no time limit, and it stays 0 when the "expire" value is
				// absent or cannot be parsed.
				long expire = 0 ;
				if ( extr != null ) {
					logger.info("receive local push:"+extr.toString());
					if ( !TextUtils.isEmpty( extr.getString( "expire" ) ) ) {
						try {
							// The "expire" value is in seconds and is converted to milliseconds.
							// For example, "100" becomes 100000, which is long past, so that push
							// is cancelled.
							expire = Long.parseLong( extr.getString( "expire" ) ) * 1000;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// A push whose entity has no extras also goes to the cancel branch.
				if(extr!=null && (expire<=0 || (expire > 0 && expire >= System.currentTimeMillis()))){
					JumpAction action = JumpFactory.create(context,entity);
					// When JumpFactory returns no action, nothing runs.
					if(action!= null){
						action.execute();
					}
				}else{
					logger.info("cancel local push");
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// Cancels any alarm whose PendingIntent matches this received intent with
					// request code 0.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					am.cancel(pendingIntent);
					// The id is stored under "local_push_ids" only when extras exist.
					if( extr != null ){
						LocalPrefs.putString(context,"local_push_ids",extr.getString("id"));
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
}
