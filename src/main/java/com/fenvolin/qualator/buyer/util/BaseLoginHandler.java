package com.fenvolin.qualator.buyer.util;

import android.os.Handler;
import android.os.Message;

public abstract class BaseLoginHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		onLoginSuccess();
	}

	public abstract void onLoginSuccess();
	
}
