/*
 * Shows a dialog that explains the permissions in a list that are not yet granted, then reports
 * whether the user accepted or declined. The constructor stores the manager, the permission
 * checker and the info list, and onCreate reads them to fill the dialog. onCreate sizes the
 * window, shows one of four fixed slots for each ungranted entry, and wires the two buttons. Each
 * button dismisses the dialog and then, if a listener was set through setListener, calls it with
 * the manager and the tapped view; with no listener the buttons only dismiss.
 */
package com.fenvolin.lib.wdpermission.vdnecessary;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.lib.design.widget.dialog.BaseDialog;
import com.fenvolin.lib.wdpermission.R;
import com.fenvolin.lib.wdpermission.WDPermission;
import com.fenvolin.lib.wdpermission.DisplayUtils;

import java.util.List;

/**
 * <pre>
 *     desc   : 权限告知Dialog
 * </pre>
 */
public class VDNecessaryPTDialog extends BaseDialog {

    private VDNecessaryPManager manager;
    private WDPermission permission;
    private List<VDNecessaryPInfo> permissionInfos;
    private Context context;
    private VDNecessaryPListener listener;

    public VDNecessaryPTDialog(Context context, VDNecessaryPManager manager, WDPermission permission, List<VDNecessaryPInfo> permissionInfos) {
        super(context);
        this.context = context;
        this.manager = manager;
        this.permission = permission;
        this.permissionInfos = permissionInfos;
    }

    public void setListener(VDNecessaryPListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_hint_view);
        // The window is 80% of the screen width, truncated to an int; a 1080 px screen gives 864
        // px, and the height wraps the content.
        int width = (int) (DisplayUtils.getScreenWidth(context) * 0.8);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tv1 = findViewById(R.id.permission_1_layout);
        TextView tv2 = findViewById(R.id.permission_2_layout);
        TextView tv3 = findViewById(R.id.permission_3_layout);
        TextView tv4 = findViewById(R.id.permission_4_layout);


        // Index i always fills slot i, so a granted entry at index 1 leaves slot 2 untouched
        // instead of moving later entries up. Entries past index 3 get no slot, and the visibility
        // of unfilled slots is left as the layout sets it.
        for (int i = 0; i < permissionInfos.size(); i++) {
            if (!permission.isGranted(permissionInfos.get(i).name)) {
                if(i==0){
                    tv1.setText(permissionInfos.get(i).desc);
                    // The icon goes in the top drawable position, so it is drawn above the
                    // description text.
                    tv1.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(permissionInfos.get(i).icon), null, null);
                    tv1.setVisibility(View.VISIBLE);
                }else if(i==1){
                    tv2.setText(permissionInfos.get(i).desc);
                    tv2.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(permissionInfos.get(i).icon), null, null);
                    tv2.setVisibility(View.VISIBLE);
                }else if(i==2){
                    tv3.setText(permissionInfos.get(i).desc);
                    tv3.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(permissionInfos.get(i).icon), null, null);
                    tv3.setVisibility(View.VISIBLE);
                }else if(i==3){
                    tv4.setText(permissionInfos.get(i).desc);
                    tv4.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(permissionInfos.get(i).icon), null, null);
                    tv4.setVisibility(View.VISIBLE);
                }
            }
        }


        TextView ok = findViewById(R.id.permisssion_ok_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener runs, so it is already closing when
                // the manager carries on.
                dismiss();
                if (listener != null) {
                    listener.rationaleCommit(manager, view);
                }
            }
        });
        TextView deny = findViewById(R.id.permisssion_deny_button);
        deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining follows the same order as accepting: dismiss first, then dialogDeny
                // with the manager and the tapped view.
                dismiss();
                if (listener != null) {
                    listener.dialogDeny(manager, view);
                }

            }
        });
    }
}
