/*
 * Shows an update prompt built from the UpdateInfo in the "data" extra and starts the update when
 * the user confirms. onCreate finishes at once without that extra, uses the caller's layout or a
 * default, and fills the text from buildUpdateContent. onUpdate passes the info and the caller's
 * Messenger to UpdateHelper.startUpdate, and onClose only finishes.
 */
package com.fenvolin.lib.update;

import android.app.Activity;
import android.os.Bundle;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Formatter;

public class UpdateActivity extends Activity{
	private UpdateInfo updateInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateInfo = (UpdateInfo)getIntent().getSerializableExtra("data");
		if(updateInfo == null){
			finish();
			return;
		}
		int layout = getIntent().getIntExtra("layout", 0);
		// A missing "layout" extra reads as 0 and falls back to the library's own layout.
		if(layout == 0){
			layout = R.layout.lib_update_activity;
		}
		setContentView(layout);
		TextView content = (TextView)findViewById(R.id.lib_update_content);
		content.setText(buildUpdateContent());
		if(UpdateHelper.isApkDownloaded(this, updateInfo.apkPath)){
			Button update = (Button)findViewById(R.id.lib_update_id_ok);
			update.setText(getString(R.string.LibInstallNow));
		}
		// With updateType 2 the cancel button is hidden. Because onKeyDown also swallows the back
		// key, onUpdate is then the only way to leave.
		if(updateInfo.updateType == 2){
			Button close = (Button)findViewById(R.id.lib_update_id_cancel);
			close.setVisibility(View.GONE);
		}
	}

	public void onUpdate(View v){
		Messenger messenger = getIntent().getParcelableExtra("handler");
		UpdateHelper.startUpdate(UpdateActivity.this, updateInfo, messenger);
		finish();
	}
	
	private String buildUpdateContent(){
		StringBuffer sb = new StringBuffer();
		sb.append(getResources().getString(R.string.LibUpdateNewVersion));
        sb.append(updateInfo.version+"\n");
        // If the APK is already on disk, an install notice replaces the size line.
        if(UpdateHelper.isApkDownloaded(this, updateInfo.apkPath)){
        	sb.append(getResources().getString(R.string.LibUpdateDialog_InstallAPK));
        }else{
	        sb.append(getResources().getString(R.string.LibUpdateTargetSize));
	        Formatter formatter = new Formatter();
	        // Converts the size from bytes to megabytes with two decimals: 5767168 / 1048576 =
	        // 5.50, appended as "5.50M".
	        formatter.format("%.2f", updateInfo.size / (1024.0 * 1024.0));
	        sb.append(formatter +"M");
        }
        sb.append("\n\n");
        sb.append(getResources().getString(R.string.LibUpdateContent)+"\n");
        sb.append(updateInfo.content);
        return sb.toString();
	}
	
	public void onClose(View v){
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// every key press is consumed
		return true;
	}
}
