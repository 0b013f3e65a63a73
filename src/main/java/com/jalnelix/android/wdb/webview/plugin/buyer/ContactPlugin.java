/*
 * Serves two JS-bridge calls over the phone's contacts: contactList opens the system picker and
 * returns the chosen name and number, and any other identifier runs matchContact, which returns up
 * to count contacts whose number starts with the given digits. On Android M and later, both paths
 * check READ_CONTACTS and, when it is missing, ask through the WDPermission helper built in the
 * constructor. The latest ICallback is kept in a field because answers arrive later from
 * permission listeners or onActivityResult. Replies go through onSuccess with a string code: 0
 * success, -1 picker denied or cancelled, -2 match permission denied, -3 bad input or no match.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.WDPermission;
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener;
import com.qualator.lib.wdjsbridge.interfaces.IActivityPlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;
import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Description :查询手机联系人
 */
public class ContactPlugin extends AbsPlugin implements IActivityPlugin {

    /**
     * Tags the picker launch so that onActivityResult handles only its own result.
     */
    private static final int REQUEST_CODE_PICK_CONTACT = 0x9001;
    /**
     * matchContact uses 3 results when count is missing, zero or negative, and caps larger values
     * at MAX_COUNT, 5.
     */
    private static final int DEFAULT_COUNT = 3;
    private static final int MAX_COUNT = 5;
    /**
     * Overwritten by every handle call, so a delayed answer goes to whichever callback was stored
     * last.
     */
    private ICallback callback;
    private WDPermission permission;

    /**
     * Holds the name and normalized phone of one contact row; phone may be null when the provider
     * has none.
     */
    public class ContactItem implements Serializable {
        public String name;
        public String phone;
    }

    /**
     * Filled by the first matchContacts call and reused by later calls on this instance; it is
     * loaded only while it is empty.
     */
    private List<ContactItem> contactItems = new ArrayList<>();

    public ContactPlugin(Context context) {
        super(context);
        // WDPermission needs a FragmentActivity: the plugin's own one if the context is one,
        // otherwise the application's top activity.
        if (context instanceof FragmentActivity) {
            permission = new WDPermission((FragmentActivity) getActivity());
        } else {
            Application application = Globals.getApplication();
            if (application instanceof KDApplication) {
                Activity activity = ((KDApplication) application).getTopicActivity();
                if (activity instanceof FragmentActivity) {
                    permission = new WDPermission((FragmentActivity) activity);
                }
            }
        }

        // A null helper is not fatal: later calls reply with a permission error code instead of
        // prompting.
        if (permission == null) {
            Log.e("ContactPlugin", "permission is null,check activity");
        }
    }

    @Override
    public List<String> identifiers() {
        List<String> funcList = new ArrayList<>();
        //1
        funcList.add("contactList");
        //2
        funcList.add("matchContact");
        return funcList;
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }

    @Override
    public void handle(String identify, JSONObject arg, ICallback callback) {
        // Stored before dispatch so the asynchronous branches below can reply.
        this.callback = callback;
        if ("contactList".equals(identify)){
            launchContactPicker();
        } else {
            // matchContact
            int count = arg.optInt("count", DEFAULT_COUNT);
            // Example: count 8 becomes 5, count 0 or -2 becomes 3, and count 4 stays 4.
            if (count > MAX_COUNT) {
                count = MAX_COUNT;
            }
            if (count <= 0) {
                count = DEFAULT_COUNT;
            }
            String phone = arg.optString("phone", "");
            // A query of three digits or fewer, such as "138", is rejected with code -3, while
            // "1381" passes.
            if ((TextUtils.isEmpty(phone)) || (phone.length() <= 3)) {
                //手机号不正确
                JSONObject result = new JSONObject();
                try {
                    result.put("code", "-3");
                    this.callback.onSuccess(result);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Below M the contacts permission is granted at install, so matching runs straight
            // away.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                matchContacts(phone, count);
            } else {
                // The permission check runs against getActivity, so an activity must be available
                // here.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Without a helper no prompt can be shown, so -2 is returned right away.
                    if (permission == null) {
                        //没有权限
                        JSONObject result = new JSONObject();
                        try {
                            result.put("code", "-2");
                            this.callback.onSuccess(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // count is copied to a final local for the anonymous listener; phone is
                        // already effectively final.
                        final int limitCount = count;
                        // The helper prompts asynchronously, and the reply is sent from whichever
                        // listener method fires.
                        permission.request(new VDCommonPDefaultListener() {
                            @Override
                            public void onPermissionGranted() {
                                matchContacts(phone, limitCount);
                            }

                            @Override
                            public void onPermissionDenied(WDPermission controller, List<Permission> permissionList) {
                                // The default listener's denial handling still runs before -2 is
                                // reported.
                                super.onPermissionDenied(controller, permissionList);
                                //说明权限申请失败
                                JSONObject result = new JSONObject();
                                try {
                                    result.put("code", "-2");
                                    ContactPlugin.this.callback.onSuccess(result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new String[]{Manifest.permission.READ_CONTACTS});
                    }
                } else {
                    matchContacts(phone, count);
                }
            }
        }
    }

    //2 匹配通讯录
    private void matchContacts(String phone, int count) {
        ContentResolver contentResolver = getContext().getContentResolver();
        //获得所有的联系人数据
        if (contactItems.size() == 0) {
            // Every phone row is read, not just the matches, so the cached list can serve any
            // later prefix.
            String[] projections = {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
            };
            // The query passes no selection or sort order, so all phone rows come back in provider
            // order.
            Cursor phoneCursor = PrivacyProxyResolver.Proxy.query(contentResolver, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projections, null, null, null);
            if (phoneCursor != null) {
                phoneCursor.getCount();
                while (phoneCursor.moveToNext()) {
                    ContactItem contactItem = new ContactItem();
                    contactItem.name = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    contactItem.phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (contactItem.phone != null) {
                        // Dashes become spaces and then all spaces are removed, so "138-0013 8000"
                        // becomes "13800138000" and the prefix test below ignores formatting.
                        contactItem.phone = contactItem.phone.replaceAll("-", " ");
                        contactItem.phone = contactItem.phone.replaceAll(" ", "");
                    }
                    // Rows with a null number are still cached; the matching loop below skips
                    // them.
                    contactItems.add(contactItem);
                }
                phoneCursor.close();
            }
        }
        int hasFetch = 0;
        List<ContactItem> hasFetchContactes = new ArrayList<>();
        for (ContactItem contactItem : contactItems) {
            String matchPhone = contactItem.phone;
            // pos 0 means the stored number starts with the query: "1380" matches "13800138000"
            // but not "8613800138000".
            int pos = TextUtils.isEmpty(matchPhone) ? -1 : matchPhone.indexOf(phone);
            if (pos == 0) {
                hasFetchContactes.add(contactItem);
                hasFetch++;
                // Stops at count matches, so the results keep provider order and hold at most
                // count entries.
                if (hasFetch == count) {
                    break;
                }
            }
        }

        JSONObject result = new JSONObject();
        // No match yields -3, the same code as a rejected query.
        if (hasFetchContactes.size() == 0) {
            try {
                result.put("code", "-3");//没有查到符合条件的联系人
                this.callback.onSuccess(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < hasFetchContactes.size(); i++) {
                    JSONObject adder = new JSONObject();
                    adder.put("phone", hasFetchContactes.get(i).phone);
                    adder.put("name", hasFetchContactes.get(i).name);
                    jsonArray.put(adder);
                }
                // Success carries code 0 and a data array of phone/name objects; onFail is used
                // only when building the JSON throws.
                result.put("code", "0");
                result.put("data", jsonArray);
                this.callback.onSuccess(result);
            } catch (JSONException e) {
                e.printStackTrace();
                this.callback.onFail("failed:" + e.getMessage());
            }
        }
    }

    //2 根据电话号码进行联系人查询
    private void queryContactsByPhone(String phone, int limitCount) {
        ContentResolver contentResolver = getContext().getContentResolver();

        String[] projections = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };
        String selection = "data1 LIKE ?";
        String[] selectionArgs = {phone + "%"};
        Cursor phoneCursor = PrivacyProxyResolver.Proxy.query(contentResolver,ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projections, selection, selectionArgs, "");
        List<ContactItem> contactItems = new ArrayList<>();
        if (phoneCursor != null) {
            phoneCursor.getCount();
            int hasFetch = 0;
            while ((phoneCursor.moveToNext()) && (hasFetch < limitCount)) {
                ContactItem contactItem = new ContactItem();
                contactItem.name = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                contactItem.phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                contactItems.add(contactItem);
                hasFetch++;
            }
            phoneCursor.close();
        }
        JSONObject result = new JSONObject();
        if (contactItems.size() == 0) {
            try {
                result.put("code", "-3");//没有查到符合条件的联系人
                this.callback.onSuccess(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < contactItems.size(); i++) {
                    JSONObject adder = new JSONObject();
                    adder.put("phone", contactItems.get(i).phone);
                    adder.put("name", contactItems.get(i).name);
                    jsonArray.put(adder);
                }
                result.put("code", "0");
                result.put("data", jsonArray);
                this.callback.onSuccess(result);
            } catch (JSONException e) {
                e.printStackTrace();
                this.callback.onFail("failed:" + e.getMessage());
            }
        }
    }

    //1 拉起通讯录选择界面
    private void launchContactPicker() {
        // Same permission flow as matchContact, but a denied or impossible request reports -1
        // instead of -2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            doLaunchContactPicker();
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                if (permission == null) {
                    //没有权限
                    JSONObject result = new JSONObject();
                    try {
                        result.put("code", "-1");
                        this.callback.onSuccess(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On grant the picker opens, and the reply comes later from onActivityResult.
                    permission.request(new VDCommonPDefaultListener() {
                        @Override
                        public void onPermissionGranted() {
                            doLaunchContactPicker();
                        }

                        @Override
                        public void onPermissionDenied(WDPermission controller, List<Permission> permissionList) {
                            super.onPermissionDenied(controller, permissionList);
                            //说明权限申请失败
                            JSONObject result = new JSONObject();
                            try {
                                result.put("code", "-1");
                                ContactPlugin.this.callback.onSuccess(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new String[]{Manifest.permission.READ_CONTACTS});
                }
            } else {
                doLaunchContactPicker();
            }
        }
    }

    private void doLaunchContactPicker() {
        // ACTION_PICK with the phone content type makes the picker return a URI for one phone
        // entry, which onActivityResult then queries.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        // getActivity must be non-null here; the result comes back through onActivityResult under
        // REQUEST_CODE_PICK_CONTACT.
        getActivity().startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JSONObject result = new JSONObject();
        // Other request codes are ignored, and no reply is sent for them.
        if (requestCode == REQUEST_CODE_PICK_CONTACT) {
            // A cancelled picker or missing data is reported as -1, the same code as a denied
            // permission.
            if (data == null || resultCode != Activity.RESULT_OK) {
                //取消拉取通讯录
                try {
                    result.put("code", "-1");
                    this.callback.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.callback.onFail("failed:" + e.getMessage());
                }
                return;
            } else {
                String name = null;
                String number = null;
                Uri contactUri = data.getData();
                ContentResolver contentResolver = getActivity().getContentResolver();
                Cursor cursorPhone = null;
                if (contactUri != null) {
                    cursorPhone = PrivacyProxyResolver.Proxy.query(contentResolver, contactUri, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                }
                if (cursorPhone != null) {
                    // If the cursor yields several rows, the last row's name and number win.
                    while (cursorPhone.moveToNext()) {
                        name = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        number = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    cursorPhone.close();
                }

                // Normalized the same way as in matchContacts, so both calls return numbers in one
                // format.
                if (number != null) {
                    number = number.replaceAll("-", " ");
                    number = number.replaceAll(" ", "");
                }

                if (cursorPhone != null) {
                    cursorPhone.close();
                }

                // When nothing was read, JSONObject.put with a null value leaves the key out, so
                // the reply can hold only code 0.
                try {
                    result.put("phone", number);
                    result.put("name", name);
                    result.put("code", "0");
                    this.callback.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.callback.onFail("failed:" + e.getMessage());
                }
            }
        }
    }
}
