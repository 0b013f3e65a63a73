/*
 * Shows the community login screen, choosing at start between a single "last used" third-party
 * login and a phone-number login plus whichever of WeChat, QQ and Weibo are installed. onCreate
 * reads the stored last login type and two intent flags. Then initView binds the views, initEvent
 * wires listeners and picks the layout through configOptionalLogin, and initGravityCollision loads
 * items into the collision view. While the screen is resumed, accelerometer readings become
 * impulses on that view; the listener is registered in onResume and removed in onPause.
 * Third-party buttons in the phone-number layout pass a privacy dialog before logging in, and
 * activity starts and finish are reported to ActivityStore.
 */
package com.jalnelix.android.lib.wdaccount.community.ui.activity;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.collision.CollisionView;
import com.jalnelix.android.lib.wdaccount.community.ui.dialog.PrivacyCheckDialog;
import com.jalnelix.android.lib.wdaccount.community.util.LoginTracker;
import com.jalnelix.android.lib.wdaccount.community.util.FeedbackUrlProvider;
import com.jalnelix.android.lib.wdaccount.community.util.StatusBarUtil;
import com.jalnelix.android.lib.wdaccount.core.utils.ACWxAuthUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.PrefUtils;
import com.jalnelix.android.lib.wdaccount.qq.QQLoginManager;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACWebViewActivity;
import com.jalnelix.android.lib.wdaccount.weibo.WeiboAuthManager;
import com.vidan.android.navtomain.ActivityStore;
import com.yl.lib.privacy_proxy.PrivacySensorProxy;

/**
 * 登录界面
 */
public class ACLoginCommunityActivity extends ACBaseCommunityActivity implements SensorEventListener, View.OnClickListener {


  private View mWxLoginBtn;
  private View mQQLoginBtn;
  private View mSinaLoginBtn;
  private View mLoginBtn;
  private TextView mLoginBtnTv;
  private ImageView mLoginBtnIv;
  private CollisionView collisionView;
  private View mOtherLoginWay;

  /**
   * 代表app是否是强制登录，强制登录有特殊UI设计
   **/
  private boolean mForceLogin;
  /**
   * 代表用户是否属于新用户，新用户有特殊的slogan
   **/
  private boolean mNewUser;

  /**
   * 记录上次登录方式，有多种
   */
  private int mLastLoginType;

  private SensorManager sensorManager;
  private Sensor defaultSensor;
  private boolean hasAgreePrivacy = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StatusBarUtil.setStatusBarTransparentWhite(this);
    // Don't pad the content view for system windows.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().getDecorView().findViewById(android.R.id.content).setFitsSystemWindows(false);
    }
    // 32771: 微信, 32772: QQ, 32773: 微博
    mLastLoginType = PrefUtils.getInt("community_login_type", 32770);
    if (getIntent() != null && getIntent().getExtras() != null) {
      // A flag counts only when its string extra is exactly "1"; a missing extra or other text
      // such as "true" leaves it false. Both flags must be read before initView, which uses them.
      mForceLogin = "1".equals(getIntent().getStringExtra("userForceLogin"));
      mNewUser = "1".equals(getIntent().getStringExtra("redPacket"));
    }
    // Order matters: initEvent uses the views initView looked up, and configOptionalLogin inside
    // it needs mLastLoginType already set.
    initView();
    initEvent();
    initGravityCollision();
  }

  //sensor 碰撞
  private void initGravityCollision() {
    // The sensor manager and sensor are fetched before the early returns below, because onResume
    // and onPause use them whether or not the collision view gets items.
    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    if (collisionView == null) {
      return;
    }
    // With no configured collision items the view is left unfilled, but onSensorChanged still
    // applies impulses to it.
    if (ACConfig.getInstance().getCollisionBeanList() == null || ACConfig.getInstance().getCollisionBeanList().size() == 0) {
      return;
    }
    collisionView.setCollisionBeanList(ACConfig.getInstance().getCollisionBeanList());
  }

  private void jumpToPhoneLogin() {
    Intent phoneLoginActIntent = new Intent(this, ACPhoneLoginCommunityActivity.class);
    startActivity(phoneLoginActIntent);

  }

  /**
   * In forced-login mode back is swallowed, matching initView hiding the back button, so the user
   * cannot leave with the back key.
   */
  @Override
  public void onBackPressed() {
    if (mForceLogin) {
      return;
    }
    super.onBackPressed();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Set again on every resume, so this activity is the listener again after returning from
    // another screen.
    ACWxAuthUtils.setListener(this);
    PrivacySensorProxy.SensorProxy.registerListener(sensorManager, this, defaultSensor, SensorManager.SENSOR_DELAY_UI);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pairs with the registration in onResume so readings stop while the screen is not in front.
    sensorManager.unregisterListener(this);
  }

  @Override
  protected View onCreateContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.ac_community_login_main_activity, container, false);
  }

  /**
   * The tracking flag tells whether the tapped platform equals the stored last login type; with
   * the -1 default, nothing stored counts as not last. login_back reports a user cancel before
   * finishing.
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.wechat_login) {
      //微信登录
      sendWxLoginRequest();
      LoginTracker.trackLoginClick("wx", (PrefUtils.getInt("community_login_type", -1) == 32771));
    } else if (v.getId() == R.id.weibo_login) {
      //微博登录
      sendWeiboLoginRequest();
      LoginTracker.trackLoginClick("sina", (PrefUtils.getInt("community_login_type", -1) == 32773));
    } else if (v.getId() == R.id.qq_login) {
      //QQ登录
      sendTxLoginRequest();
      LoginTracker.trackLoginClick("qq", (PrefUtils.getInt("community_login_type", -1) == 32772));
    } else if (v.getId() == R.id.login_back) {
      sendUserCancel();
      this.finish();
    } else if (v.getId() == R.id.other_login_way) {
      jumpToPhoneLogin();
    } else if (v.getId() == R.id.login_issue_report) {
      // 反馈入口
      WDUT.trackClickEvent("feedBack");
      Intent intent = new Intent(this, ACWebViewActivity.class);
      intent.putExtra("url", FeedbackUrlProvider.getFeedbackUrl(v.getContext()));
      // SINGLE_TOP with CLEAR_TOP reuses a feedback web screen already on the stack instead of
      // stacking a new one.
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    }
  }

  private void initView() {
    if (mForceLogin) {
      findViewById(R.id.login_back).setVisibility(View.GONE);
    }
    if (mNewUser) {
      ImageView sloganIv = findViewById(R.id.login_main_slogan);
      sloganIv.setImageResource(R.drawable.ac_community_slogan_2);
    }
    mLoginBtn = findViewById(R.id.login_btn);
    mLoginBtnTv = findViewById(R.id.login_btn_tv);
    mLoginBtnIv = findViewById(R.id.login_icon);
    mOtherLoginWay = findViewById(R.id.other_login_way);

    mWxLoginBtn = findViewById(R.id.wechat_login);
    mQQLoginBtn = findViewById(R.id.qq_login);
    mSinaLoginBtn = findViewById(R.id.weibo_login);
    collisionView = findViewById(R.id.collisionView);
  }

  /**
   * Used by the last-login layouts, where only the remembered platform stays reachable, through
   * mLoginBtn.
   */
  private void hideOtherShare() {
    mWxLoginBtn.setVisibility(View.GONE);
    mQQLoginBtn.setVisibility(View.GONE);
    mSinaLoginBtn.setVisibility(View.GONE);
  }

  private void initEvent() {
    findViewById(R.id.login_back).setOnClickListener(this);
    mOtherLoginWay.setOnClickListener(this);
    findViewById(R.id.login_issue_report).setOnClickListener(this);
    configOptionalLogin();
  }

  /**
   * Each installed platform's button is shown and routed through checkPrivacyAgreement with code 0
   * for WeChat, 1 for QQ and 2 for Weibo. The other-login-way entry is hidden only when none of
   * the three is installed.
   */
  private void showOtherShare() {
    boolean hasWx = ACWxAuthUtils.isWxInstalled();
    boolean hasQq = new QQLoginManager(this).isQqInstalled(this);
    boolean hasWeibo = WeiboAuthManager.isWeiboSdkAvailable(this);

    if (hasWx) {
      mWxLoginBtn.setVisibility(View.VISIBLE);
      mWxLoginBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (checkPrivacyAgreement(0)) {
            wxLogin();
          }
        }
      });
    } else {
      mWxLoginBtn.setVisibility(View.GONE);
    }
    if (hasQq) {
      mQQLoginBtn.setVisibility(View.VISIBLE);
      mQQLoginBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (checkPrivacyAgreement(1)) {
            qqLogin();
          }
        }
      });
    } else {
      mQQLoginBtn.setVisibility(View.GONE);
    }
    if (hasWeibo) {
      mSinaLoginBtn.setVisibility(View.VISIBLE);
      mSinaLoginBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (checkPrivacyAgreement(2)) {
            wbLogin();
          }
        }
      });
    } else {
      mSinaLoginBtn.setVisibility(View.GONE);
    }
    if (!hasWx && !hasQq && !hasWeibo) {
      mOtherLoginWay.setVisibility(View.GONE);
    } else {
      mOtherLoginWay.setVisibility(View.VISIBLE);
    }
  }

  /**
   * For a stored type of 32772, for example, the main button shows the QQ icon and "QQ登录（上次登录）".
   * Tapping it tracks qq as last and calls sendTxLoginRequest directly, without the privacy
   * dialog. The other buttons are hidden and mOtherLoginWay is enabled so the user can switch to
   * phone login. The fallback branch makes the main button open phone login and disables
   * mOtherLoginWay, since it would lead to the same screen.
   */
  private void configOptionalLogin() {
    if (mLastLoginType == 32771) {
      // 显示最近一次的微信登录入口
      mLoginBtnIv.setVisibility(View.VISIBLE);
      mLoginBtnIv.setImageResource(R.drawable.ac_icon_wx_light);
      mLoginBtnTv.setText("微信登录（上次登录）");
      mLoginBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          LoginTracker.trackLoginClick("wx", true);
          sendWxLoginRequest();
        }
      });

      mOtherLoginWay.setEnabled(true);
      // 隐藏其它登录方式
      hideOtherShare();
    } else if (mLastLoginType == 32772) {
      // 显示最近一次的QQ登录入口
      mLoginBtnIv.setVisibility(View.VISIBLE);
      mLoginBtnIv.setImageResource(R.drawable.ac_icon_qq_light);
      mLoginBtnTv.setText("QQ登录（上次登录）");
      mLoginBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          LoginTracker.trackLoginClick("qq", true);
          sendTxLoginRequest();
        }
      });
      mOtherLoginWay.setEnabled(true);
      // 隐藏其它登录方式
      hideOtherShare();
    } else if (mLastLoginType == 32773) {
      // 显示最近一次的微博登录入口
      mLoginBtnIv.setVisibility(View.VISIBLE);
      mLoginBtnIv.setImageResource(R.drawable.ac_icon_weibo_light);
      mLoginBtnTv.setText("微博登录（上次登录）");
      mLoginBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          LoginTracker.trackLoginClick("sina", true);
          sendWeiboLoginRequest();
        }
      });
      mOtherLoginWay.setEnabled(true);
      // 隐藏其它登录方式
      hideOtherShare();
    } else {
      mLoginBtnIv.setVisibility(View.GONE);
      mLoginBtnTv.setText("手机号登录");
      mLoginBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          jumpToPhoneLogin();
        }
      });
      mOtherLoginWay.setEnabled(false);
      // 显示隐藏在后面的其它登录方式
      showOtherShare();
    }
  }

  /**
   * Tracked with false because these helpers serve the buttons shown in the phone-number layout,
   * not the last-login button.
   */
  private void wxLogin() {
    sendWxLoginRequest();
    LoginTracker.trackLoginClick("wx", false);
  }

  private void qqLogin() {
    sendTxLoginRequest();
    LoginTracker.trackLoginClick("qq", false);
  }

  private void wbLogin() {
    sendWeiboLoginRequest();
    LoginTracker.trackLoginClick("sina", false);
  }

  /**
   * Returns true at once after agreement. Otherwise it shows the dialog and returns false so the
   * caller does nothing now, and the agree callback runs the login for the given code itself.
   * Agreement is kept only in this field, so a new instance of the activity asks again. A code
   * outside 0–2 only records agreement.
   */
  private boolean checkPrivacyAgreement(final int type) {
    if (hasAgreePrivacy) {
      return true;
    }
    PrivacyCheckDialog privacyCheckDialog = new PrivacyCheckDialog(this);
    privacyCheckDialog.setAgreeCallback(new PrivacyCheckDialog.AgreeCallback() {
      @Override
      public void onAgree() {
        hasAgreePrivacy = true;
        if (type == 0) {
          wxLogin();
        } else if (type == 1) {
          qqLogin();
        } else if (type == 2) {
          wbLogin();
        }
      }
    });
    // On a finishing activity the dialog is not shown, so no login follows, and false is still
    // returned.
    if (!isFinishing()) {
      privacyCheckDialog.show();
    }
    return false;
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // Raw accelerometer x and y are scaled by 3 and 2, and x is negated: x = 1.5 and y = 2.0 give
    // an impulse of (-4.5, 4.0). The z axis is ignored.
    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
      float x = event.values[0];
      float y = event.values[1];
      x = x * 3;
      y = y * 2;
      collisionView.applyImpulseToChildren(-x, y);
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  @Override
  public void finish() {
    // ActivityStore is told before the finish proceeds.
    ActivityStore.detectAppTask(this);
    super.finish();
  }

  @Override
  public void startActivities(Intent[] intents, Bundle options) {
    // Recorded after the start here, while startActivityIfNeeded records before starting.
    super.startActivities(intents, options);
    ActivityStore.recordStartNext(this);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
    // Plain startActivity calls, such as jumpToPhoneLogin and the feedback entry, reach this
    // method through the framework, so they are recorded here too.
    super.startActivityForResult(intent, requestCode, options);
    ActivityStore.recordStartNext(this);
  }

  @Override
  public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
    ActivityStore.recordStartNext(this);
    return super.startActivityIfNeeded(intent, requestCode, options);
  }

  @Override
  protected boolean isNeedAppbar() {
    // Returning false tells the base activity this full-screen login layout needs no app bar.
    return false;
  }
}
