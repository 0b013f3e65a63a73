/*
 * Maps Android permission names to explanation rules and shows those explanations as dialogs
 * before a permission request. The constructor reads a JSON array of rules from ConfigCenter and
 * passes the built-in JSON from WDPermission.getDefaultPermissions() as the default. Each rule is
 * indexed under every permission it lists. If parsing fails, a hard-coded copy of the same five
 * rules is installed instead. intercept() collects the distinct rules for the requested
 * permissions and shows one dialog per rule in turn, then reports through InterceptCallback:
 * onProceed after the last confirmation, or onCancel at the first refusal.
 */
package com.fenvolin.lib.wdpermission;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.fenvolin.lib.design.widget.dialog.DesignDialog;
import com.fenvolin.weishop.configcenter.ConfigCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限说明拦截器
 */
public class IllustrateInterceptor {
    private Context context;
    /**
     * Keyed by permission name, so several keys can share one rule object; READ_CONTACTS and
     * WRITE_CONTACTS both point at the contacts rule. If a permission appears in two parsed rules,
     * the later rule overwrites the earlier one.
     */
    private Map<String, PermissionRule> interceptors = new HashMap<>();

    public IllustrateInterceptor(Context context) {
        this.context = context;

        String permissionRules =
                ConfigCenter.getInstance().getConfigParamsByDefault(context, WDPermission.getDefaultPermissions(), "setting", "permissions");

        Log.d("IllustrateInterceptor", "permissions: " + permissionRules);
        try {
            // Any failure here lands in the catch and switches to the built-in rules: unparsable
            // JSON, a null list reaching size(), or a rule whose permissions list is null. Entries
            // put before the failure remain, but the defaults overwrite every key they share with
            // them.
            List<PermissionRule> rules = JSON.parseArray(permissionRules, PermissionRule.class);
            Log.d("IllustrateInterceptor", "parse permission list size: " + rules.size());
            for (PermissionRule rule : rules) {
                for (String pm : rule.permissions) {
                    interceptors.put(pm, rule);
                }
            }
        } catch (Exception e) {
            initDefaultPermissions();
            e.printStackTrace();
        }
    }

    /**
     * 请求前权限提示拦截
     *
     * @param permissions 请求的权限
     * @param callback    回调
     * @return 是否拦截
     */
    public boolean intercept(List<String> permissions, InterceptCallback callback) {
        // Returning false means no dialog was shown and no callback will come, so the caller has
        // to continue on its own.
        if (permissions == null || permissions.isEmpty()) {
            return false;
        }

        // Rules are kept in the order their first permission appears and are de-duplicated by
        // identity, because PermissionRule does not override equals. Permissions that share a rule
        // therefore give one dialog. For example, [READ_CONTACTS, WRITE_CONTACTS, CAMERA] yields
        // two rules, contacts then camera, and permissions with no rule are skipped.
        List<PermissionRule> rules = new ArrayList<>();
        for (String pm : permissions) {
            PermissionRule rule = interceptors.get(pm);
            if (rule != null && !rules.contains(rule)) {
                rules.add(rule);
            }
        }

        if (rules.isEmpty()) {
            return false;
        }

        // Returning true hands the flow to the callback, which fires later from a button click.
        showInterceptsSequentially(rules, 0, callback);
        return true;
    }

    /**
     * 串联显示权限弹窗
     *
     * @param rules    权限列表
     * @param index    权限列表的当前遍历下标
     * @param callback 结束后回调
     */
    private void showInterceptsSequentially(List<PermissionRule> rules, int index, InterceptCallback callback) {
        // Base case, reached once every rule has been confirmed.
        if (index >= rules.size()) {
            callback.onProceed();
            return;
        }

        PermissionRule rule = rules.get(index);

        // Back and outside touches cannot dismiss the dialog, so the chain moves on only through
        // its buttons.
        new DesignDialog.Builder(context)
                .setCancelable(false)
                .setTitle(rule.tipTitle)
                .setMessage(rule.desc)
                .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The recursion advances one click at a time. With two rules, index 0
                        // shows the first dialog, its 开启 shows index 1, and that dialog's 开启
                        // reaches index 2 and calls onProceed.
                        showInterceptsSequentially(rules, index + 1, callback);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing any dialog ends the chain, and the later rules are never shown.
                        callback.onCancel();
                    }
                })
                .create()
                .show();
    }

    private void showIntercept(PermissionRule rule, InterceptCallback callback) {
        new DesignDialog.Builder(context)
                .setCancelable(false)
                .setTitle(rule.tipTitle)
                .setMessage(rule.desc)
                .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onProceed();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .create()
                .show();
    }

    /**
     * 默认权限说明
     */
    private void initDefaultPermissions() {
        // Hard-coded rules with the same texts as the five entries in
        // WDPermission.getDefaultPermissions(). Each rule is registered under every permission it
        // lists, as the constructor's parsing loop does.
        PermissionRule store = new PermissionRule();
        store.title = "允许访问相机权限";
        store.tipTitle = "需要启用相机权限";
        store.open = "已开启";
        store.close = "去开启";
        store.permissions = new ArrayList<>();
        store.permissions.add(Manifest.permission.CAMERA);
        store.desc = "我们需要相机权限用于拍摄上传照片、识别条码信息、扫描二维码。";
        interceptors.put(Manifest.permission.CAMERA, store);

        PermissionRule contacts = new PermissionRule();
        contacts.title = "允许访问通讯录权限";
        contacts.tipTitle = "需要启用通讯录权限";
        contacts.open = "已开启";
        contacts.close = "去开启";
        contacts.permissions = new ArrayList<>();
        contacts.permissions.add(Manifest.permission.READ_CONTACTS);
        contacts.permissions.add(Manifest.permission.WRITE_CONTACTS);
        contacts.desc = "启用后可通过电话号码联系客户、智能补全客户资料。";
        interceptors.put(Manifest.permission.READ_CONTACTS, contacts);
        interceptors.put(Manifest.permission.WRITE_CONTACTS, contacts);

        PermissionRule location = new PermissionRule();
        location.title = "允许访问地理位置权限";
        location.tipTitle = "需要启用定位权限";
        location.open = "已开启";
        location.close = "去开启";
        location.permissions = new ArrayList<>();
        location.permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        location.permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        location.desc = "用于计算你的店铺地址，真实的店铺地址有助于消费者更好地决策下单，并为你推荐本地活动。";
        interceptors.put(Manifest.permission.ACCESS_COARSE_LOCATION, location);
        interceptors.put(Manifest.permission.ACCESS_FINE_LOCATION, location);

        PermissionRule voice = new PermissionRule();
        voice.title = "允许访问麦克风权限";
        voice.tipTitle = "需要启用麦克风权限";
        voice.open = "已开启";
        voice.close = "去开启";
        voice.permissions = new ArrayList<>();
        voice.permissions.add(Manifest.permission.RECORD_AUDIO);
        voice.desc = "我们需要您的麦克风权限用于语音聊天或拍摄视频。";
        interceptors.put(Manifest.permission.RECORD_AUDIO, voice);

        PermissionRule storage = new PermissionRule();
        storage.title = "允许访问手机储存权限";
        storage.tipTitle = "需要启用手机储存权限";
        storage.open = "已开启";
        storage.close = "去开启";
        storage.permissions = new ArrayList<>();
        storage.permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        storage.permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storage.desc = "我们需要您的存储权限，存储图片、语音消息、视频等文件。";

        interceptors.put(Manifest.permission.READ_EXTERNAL_STORAGE, storage);
        interceptors.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage);
    }

    /**
     * fastjson fills these public fields through the no-arg constructor by matching JSON keys of
     * the same names. The dialogs in this class display only tipTitle, as the title, and desc, as
     * the message.
     */
    private static class PermissionRule {
        public List<String> permissions;
        public String desc;
        public String tipTitle;
        public String title;
        public String open;
        public String close;

        public PermissionRule() {
        }
    }

    /**
     * For an intercept() call that returned true, at most one of these methods is called, and it
     * comes from a dialog click.
     */
    public interface InterceptCallback {
        void onProceed();

        void onCancel();
    }
}
