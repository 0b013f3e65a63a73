/*
 * Registers the pickImage and chooseImage identifiers under the WDJSBridge module. Through
 * IActivityPlugin it also gets an onActivityResult hook for activity results.
 */
package com.jalnelix.android.wdb.webview.plugin.common;

import android.content.Context;
import android.content.Intent;

import com.jalnelix.android.wdb.webview.plugin.BaseActivityPlugin;
import com.qualator.lib.wdjsbridge.interfaces.IActivityPlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * desc   :图片选择
 */
public class ImagePickPlugin extends BaseActivityPlugin implements IActivityPlugin {


    /**
     * The constructor only passes the context to BaseActivityPlugin, and the class keeps no fields
     * of its own.
     */
    public ImagePickPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> methods = new ArrayList<>();
        methods.add("pickImage");
        methods.add("chooseImage");
        return methods;
    }

    @Override
    public void handle(String method, JSONObject params, ICallback callback) {

    }

    @Override
    public String module() {
        return "WDJSBridge";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
