// Stand-in for the JiGuang verification SDK's own authorisation page; this stand-in never opens it.
package cn.jiguang.verifysdk.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
