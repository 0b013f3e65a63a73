// Stand-in for the JiGuang verification SDK: the look of its authorisation page, kept as given.
package cn.jiguang.verifysdk.api;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JVerifyUIConfig {

    private final Map<String, Object> values;
    private final List<View> customViews;

    private JVerifyUIConfig(Builder builder) {
        values = Collections.unmodifiableMap(new HashMap<>(builder.values));
        customViews = Collections.unmodifiableList(new ArrayList<>(builder.customViews));
    }

    public Object get(String name) {
        return values.get(name);
    }

    public List<View> getCustomViews() {
        return customViews;
    }

    public static class Builder {

        private final Map<String, Object> values = new HashMap<>();
        private final List<View> customViews = new ArrayList<>();

        public Builder enableHintToast(boolean a0, Toast a1) {
            values.put("enableHintToast", new Object[]{a0, a1});
            return this;
        }

        public Builder enablePrivacyCheckDialog(boolean a0) {
            values.put("enablePrivacyCheckDialog", a0);
            return this;
        }

        public Builder setAppPrivacyColor(int a0, int a1) {
            values.put("setAppPrivacyColor", new Object[]{a0, a1});
            return this;
        }

        public Builder setAppPrivacyOne(String a0, String a1) {
            values.put("setAppPrivacyOne", new Object[]{a0, a1});
            return this;
        }

        public Builder setAppPrivacyTwo(String a0, String a1) {
            values.put("setAppPrivacyTwo", new Object[]{a0, a1});
            return this;
        }

        public Builder setCheckedImgPath(String a0) {
            values.put("setCheckedImgPath", a0);
            return this;
        }

        public Builder setLogBtnHeight(int a0) {
            values.put("setLogBtnHeight", a0);
            return this;
        }

        public Builder setLogBtnImgPath(String a0) {
            values.put("setLogBtnImgPath", a0);
            return this;
        }

        public Builder setLogBtnOffsetY(int a0) {
            values.put("setLogBtnOffsetY", a0);
            return this;
        }

        public Builder setLogBtnText(String a0) {
            values.put("setLogBtnText", a0);
            return this;
        }

        public Builder setLogBtnTextBold(boolean a0) {
            values.put("setLogBtnTextBold", a0);
            return this;
        }

        public Builder setLogBtnTextColor(int a0) {
            values.put("setLogBtnTextColor", a0);
            return this;
        }

        public Builder setLogBtnTextSize(int a0) {
            values.put("setLogBtnTextSize", a0);
            return this;
        }

        public Builder setLogoHeight(int a0) {
            values.put("setLogoHeight", a0);
            return this;
        }

        public Builder setLogoImgPath(String a0) {
            values.put("setLogoImgPath", a0);
            return this;
        }

        public Builder setLogoOffsetY(int a0) {
            values.put("setLogoOffsetY", a0);
            return this;
        }

        public Builder setLogoWidth(int a0) {
            values.put("setLogoWidth", a0);
            return this;
        }

        public Builder setNavColor(int a0) {
            values.put("setNavColor", a0);
            return this;
        }

        public Builder setNavHidden(boolean a0) {
            values.put("setNavHidden", a0);
            return this;
        }

        public Builder setNavReturnBtnHidden(boolean a0) {
            values.put("setNavReturnBtnHidden", a0);
            return this;
        }

        public Builder setNavReturnImgPath(String a0) {
            values.put("setNavReturnImgPath", a0);
            return this;
        }

        public Builder setNavText(String a0) {
            values.put("setNavText", a0);
            return this;
        }

        public Builder setNavTextColor(int a0) {
            values.put("setNavTextColor", a0);
            return this;
        }

        public Builder setNumFieldOffsetY(int a0) {
            values.put("setNumFieldOffsetY", a0);
            return this;
        }

        public Builder setNumberColor(int a0) {
            values.put("setNumberColor", a0);
            return this;
        }

        public Builder setNumberSize(int a0) {
            values.put("setNumberSize", a0);
            return this;
        }

        public Builder setNumberTextBold(boolean a0) {
            values.put("setNumberTextBold", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogBackgroundImgPath(String a0) {
            values.put("setPrivacyCheckDialogBackgroundImgPath", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogContentTextGravity(int a0) {
            values.put("setPrivacyCheckDialogContentTextGravity", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogContentTextPaddingB(int a0) {
            values.put("setPrivacyCheckDialogContentTextPaddingB", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogContentTextPaddingL(int a0) {
            values.put("setPrivacyCheckDialogContentTextPaddingL", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogContentTextPaddingR(int a0) {
            values.put("setPrivacyCheckDialogContentTextPaddingR", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogContentTextPaddingT(int a0) {
            values.put("setPrivacyCheckDialogContentTextPaddingT", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogContentTextSize(int a0) {
            values.put("setPrivacyCheckDialogContentTextSize", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogHeight(int a0) {
            values.put("setPrivacyCheckDialogHeight", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogLogBtnHeight(int a0) {
            values.put("setPrivacyCheckDialogLogBtnHeight", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogLogBtnImgPath(String a0) {
            values.put("setPrivacyCheckDialogLogBtnImgPath", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogLogBtnMarginB(int a0) {
            values.put("setPrivacyCheckDialogLogBtnMarginB", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogLogBtnMarginT(int a0) {
            values.put("setPrivacyCheckDialogLogBtnMarginT", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogLogBtnText(String a0) {
            values.put("setPrivacyCheckDialogLogBtnText", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogLogBtnWidth(int a0) {
            values.put("setPrivacyCheckDialogLogBtnWidth", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogOffsetX(int a0) {
            values.put("setPrivacyCheckDialogOffsetX", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogOffsetY(int a0) {
            values.put("setPrivacyCheckDialogOffsetY", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogTitleText(String a0) {
            values.put("setPrivacyCheckDialogTitleText", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogTitleTextBold(boolean a0) {
            values.put("setPrivacyCheckDialogTitleTextBold", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogTitleTextColor(int a0) {
            values.put("setPrivacyCheckDialogTitleTextColor", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogTitleTextSize(int a0) {
            values.put("setPrivacyCheckDialogTitleTextSize", a0);
            return this;
        }

        public Builder setPrivacyCheckDialogWidth(int a0) {
            values.put("setPrivacyCheckDialogWidth", a0);
            return this;
        }

        public Builder setPrivacyCheckDialoglogBtnTextColor(int a0) {
            values.put("setPrivacyCheckDialoglogBtnTextColor", a0);
            return this;
        }

        public Builder setPrivacyCheckboxHidden(boolean a0) {
            values.put("setPrivacyCheckboxHidden", a0);
            return this;
        }

        public Builder setPrivacyCheckboxSize(int a0) {
            values.put("setPrivacyCheckboxSize", a0);
            return this;
        }

        public Builder setPrivacyMarginL(int a0) {
            values.put("setPrivacyMarginL", a0);
            return this;
        }

        public Builder setPrivacyMarginR(int a0) {
            values.put("setPrivacyMarginR", a0);
            return this;
        }

        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> a0) {
            values.put("setPrivacyNameAndUrlBeanList", a0);
            return this;
        }

        public Builder setPrivacyNavColor(int a0) {
            values.put("setPrivacyNavColor", a0);
            return this;
        }

        public Builder setPrivacyOffsetX(int a0) {
            values.put("setPrivacyOffsetX", a0);
            return this;
        }

        public Builder setPrivacyState(boolean a0) {
            values.put("setPrivacyState", a0);
            return this;
        }

        public Builder setPrivacyStatusBarColorWithNav(boolean a0) {
            values.put("setPrivacyStatusBarColorWithNav", a0);
            return this;
        }

        public Builder setPrivacyText(String a0, String a1) {
            values.put("setPrivacyText", new Object[]{a0, a1});
            return this;
        }

        public Builder setPrivacyTextCenterGravity(boolean a0) {
            values.put("setPrivacyTextCenterGravity", a0);
            return this;
        }

        public Builder setPrivacyTextSize(int a0) {
            values.put("setPrivacyTextSize", a0);
            return this;
        }

        public Builder setPrivacyTopOffsetY(int a0) {
            values.put("setPrivacyTopOffsetY", a0);
            return this;
        }

        public Builder setPrivacyWithBookTitleMark(boolean a0) {
            values.put("setPrivacyWithBookTitleMark", a0);
            return this;
        }

        public Builder setSloganOffsetY(int a0) {
            values.put("setSloganOffsetY", a0);
            return this;
        }

        public Builder setSloganTextColor(int a0) {
            values.put("setSloganTextColor", a0);
            return this;
        }

        public Builder setSloganTextSize(int a0) {
            values.put("setSloganTextSize", a0);
            return this;
        }

        public Builder setStatusBarColorWithNav(boolean a0) {
            values.put("setStatusBarColorWithNav", a0);
            return this;
        }

        public Builder setUncheckedImgPath(String a0) {
            values.put("setUncheckedImgPath", a0);
            return this;
        }

        public Builder setprivacyCheckDialogGravity(int a0) {
            values.put("setprivacyCheckDialogGravity", a0);
            return this;
        }

        public Builder addCustomView(View view, boolean finishOnClick, JVerifyUIClickCallback callback) {
            customViews.add(view);
            return this;
        }

        public Builder addCustomViewToCheckDialog(View view, JVerifyUIClickCallback callback) {
            customViews.add(view);
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
