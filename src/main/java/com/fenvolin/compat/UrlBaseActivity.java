package com.fenvolin.compat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.fenvolin.util.Urls;

/**
 * Base activity that parses the launching intent's data URI into a query-parameter map and a
 * fragment, both on creation and on each new intent. If the URL carries a non-empty spm parameter,
 * it is copied into the activity's intent extras for later readers.
 */
public class UrlBaseActivity extends BaseActivity {

    protected static final String SPM = "spm";

    protected ArrayMap<String, String> mParams;
    protected String mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so mParams is ready when a subclass's onCreate continues past
        // its super call.
        initParamAndFragment(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // putParamsToIntent writes into getIntent(), which is this new intent only if setIntent
        // was called with it.
        initParamAndFragment(intent);
    }

    protected void initParamAndFragment(Intent intent) {
        String url = getUrl(intent);
        // An empty or missing URL leaves the previous mParams and mFragment unchanged.
        if (!TextUtils.isEmpty(url)) {
            mParams = Urls.getParams(url);
            mFragment = Urls.getFragment(url);

            putParamsToIntent();
        }
    }

    private void putParamsToIntent() {
        if (mParams != null && mParams.containsKey(SPM)) {
            try {
                String spm = mParams.get(SPM);
                if (!TextUtils.isEmpty(spm)) {
                    Intent intent = getIntent();
                    if (intent != null) {
                        intent.putExtra(SPM, spm);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the data URI as a string, or null when there is no intent or no data; subclasses can
     * override it to take the URL from elsewhere.
     */
    protected String getUrl(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                return uri.toString();
            }
        }
        return null;
    }

}
