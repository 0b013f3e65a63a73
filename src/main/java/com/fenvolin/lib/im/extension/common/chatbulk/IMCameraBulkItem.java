/*
 * Offers a camera entry that, when tapped, asks for camera permission, creates a timestamped .jpg
 * in the camera directory and launches the system capture activity with that file as its output
 * target. If the file cannot be created, it asks for storage permission as well, checks that
 * external storage is mounted and tries once more. The chosen path is kept in mCameraFilePath
 * between the launch and onParseData. onParseData therefore yields a message only after
 * requestCamera has run, and then wraps that local path in a single outgoing image message.
 */
package com.fenvolin.lib.im.extension.common.chatbulk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvolin.lib.im.IMFileProvider;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.IMBulkItem;
import com.fenvolin.lib.im.extension.base.ImageMsgContent;
import com.fenvolin.lib.im.ui.bottom.IMBulkViewData;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.FileUtil2;
import com.fenvolin.lib.im.util.others.StorageUtils2;
import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;
import com.fenvolin.lib.wdpermission.WDPermission;
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IMCameraBulkItem extends IMBulkItem {
	/**
	 * Holds the file created for the pending capture; it is reassigned on each permitted click and
	 * is null when creation fails.
	 */
	private File mCameraTempFile;
	private String mCameraFilePath;

	public IMCameraBulkItem() {
		super(103, "拍摄", R.drawable.lib_im_chat_more_item_camera_selector, false);
	}

	@Override
	public void onItemClick(final Fragment fragment, View view, @Nullable Bundle bundle) {
		if (null == bundle) {
			return;
		}

		// Callers can pass exec_click=false to suppress the click; a missing key counts as true.
		boolean needExecuteClick = bundle.getBoolean("exec_click", true);
		if (!needExecuteClick) {
			return;
		}

		if (StorageUtils2.hasEnoughFreeSpace()) {
			Toast.makeText(fragment.getContext(), "存储空间太小，无法使用照相机功能", Toast.LENGTH_SHORT).show();
			return;
		}

		int chatType = bundle.getInt("chat_type", 0);
		IMReportManager.getInstance().simpleReportWithType(IMReportManager.getInstance().getClickEventID(), "au2a3g.d4jcml3g.xtfsd4e7b9.0", chatType);

//在照相机输入框 申请照相机权限，保持相机权限和存储权限申请分开
		WDPermission wdPermission = new WDPermission(fragment);
		wdPermission.request(new VDCommonPDefaultListener() {
			@Override
			public void onPermissionGranted() {
				mCameraTempFile = FileUtil2.createFile(StorageUtils2.getCameraDirectory(fragment.getContext()), System.currentTimeMillis() + ".jpg");
				if (mCameraTempFile == null) {
					//如果文件为空 说明可能没有存储权限  申请存储权限
					wdPermission.request(new VDCommonPDefaultListener() {
						@Override
						public void onPermissionGranted() {
							if (!StorageUtils2.isExternalStorageMounted()) {
								Toast.makeText(fragment.getContext(), "存储卡不可用", Toast.LENGTH_SHORT).show();
								return;
							}
							// This is the second and last attempt; if it still returns null, no
							// camera is launched and no message is shown.
							mCameraTempFile = FileUtil2.createFile(StorageUtils2.getCameraDirectory(fragment.getContext()), System.currentTimeMillis() + ".jpg");
							if (mCameraTempFile != null) {
								requestCamera(fragment, mCameraTempFile);
							}
						}
					}, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
				} else {
					requestCamera(fragment, mCameraTempFile);
				}
			}
		}, new String[]{Manifest.permission.CAMERA});
	}

	/**
	 * 起相机
	 *
	 * @param fragment
	 * @param tempFile
	 */
	private void requestCamera(Fragment fragment, File tempFile) {
		// Stored so that onParseData, which runs later with the activity result, can build the
		// message from the same path.
		this.mCameraFilePath = tempFile.getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File imageFile = new File(mCameraFilePath);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(fragment.getContext(), imageFile));
		// mBulkType serves as the request code of the capture activity.
		fragment.startActivityForResult(intent, mBulkType);
	}

	private Uri getUri(Context context, File file) {
		// File URIs handed to another app are rejected from API 24 on, so newer releases get a
		// content URI from the file provider whose authority IMUtils supplies.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			return Uri.fromFile(file);
		} else {
			String authority = IMUtils.getFileProviderName(context);
			return IMFileProvider.getUriForFile(context, authority, file);
		}
	}

	@Nullable
	@Override
	public IMBulkViewData onParseData(Intent data) {
		IMBulkViewData viewData = new IMBulkViewData();
		Bundle bundle = new Bundle();
		// The result extras, when present, are passed on in viewData.bundle; otherwise an empty
		// Bundle is used.
		if (null != data && null != data.getExtras()) {
			bundle = data.getExtras();
		}
		// With no recorded path, an empty IMBulkViewData with no message list is returned rather
		// than null.
		if (TextUtils.isEmpty(mCameraFilePath)) {
			return viewData;
		}
		IMMessage message = IMMessage.createSendMessage(EConstMsgMediaTypes.MSG_MEDIA_TYPE_IMG.getValue());
		ImageMsgContent msgContent = new ImageMsgContent();
		msgContent.setLocalImgPath(mCameraFilePath);
		message.mMsgContent = msgContent;
		List<IMMessage> messageList = new ArrayList<IMMessage>();
		messageList.add(message);
		viewData.messageList = messageList;
		viewData.bundle = bundle;
		return viewData;
	}

	@Override
	public boolean isSupport(int bizTag, int bizSubTag, int extraFlag) {
		// The entry is offered for every combination of business tags.
		return true;
	}
}
