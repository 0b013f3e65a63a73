/*
 * Dialog that shows up to four required permissions, each in a fixed text slot with its
 * description and an icon above it, plus one confirm button. The constructor only stores
 * references; the slots are filled in onCreate using the grant state at that moment. Confirm
 * dismisses the dialog, then passes the owning manager to listener.rationaleCommit, which
 * VDNecessaryPManager sets before showing.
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

import java.util.List;

public class NecessaryPermissionDialog extends BaseDialog {

    private Context context;
    private WDPermission permission;
    private List<VDNecessaryPInfo> permissions;
    /**
     * May be null; the click handler checks before calling it.
     */
    private VDNecessaryPListener listener;
    private VDNecessaryPManager manager;

    public NecessaryPermissionDialog(Context context, VDNecessaryPManager manager, WDPermission permission, List<VDNecessaryPInfo> permissions) {
        super(context);
        this.context = context;
        this.manager = manager;
        this.permission = permission;
        this.permissions = permissions;
    }

    public void setListener(VDNecessaryPListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.permission_hint_view);
        // Width is 80% of screen width, e.g. 1080 px gives 864; height wraps content.
        int width = (int) (com.fenvolin.lib.wdpermission.ScreenUtils.getScreenWidth(context) * 0.8);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setLayout(width, height);

        TextView permission1Layout = findViewById(R.id.permission_1_layout);
        TextView permission2Layout = findViewById(R.id.permission_2_layout);
        TextView permission3Layout = findViewById(R.id.permission_3_layout);
        TextView permission4Layout = findViewById(R.id.permission_4_layout);
        // The slot is picked by the entry's index in the list, not by how many are ungranted: if
        // entry 0 is granted and entry 1 is not, entry 1 fills the second slot. Granted entries
        // leave their slot untouched, and entries past index 3 are not shown.
        for (int i = 0; i < permissions.size(); i++) {
            if (!permission.isGranted(permissions.get(i).name)) {
                if (i == 0) {
                    permission1Layout.setText(permissions.get(i).desc);
                    // The icon goes in the top position, above the text.
                    permission1Layout.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(permissions.get(i).icon), null, null);
                    permission1Layout.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    permission2Layout.setText(permissions.get(i).desc);
                    permission2Layout.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(permissions.get(i).icon), null, null);
                    permission2Layout.setVisibility(View.VISIBLE);
                } else if (i == 2) {
                    permission3Layout.setText(permissions.get(i).desc);
                    permission3Layout.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(permissions.get(i).icon), null, null);
                    permission3Layout.setVisibility(View.VISIBLE);
                } else if (i == 3) {
                    permission4Layout.setText(permissions.get(i).desc);
                    permission4Layout.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(permissions.get(i).icon), null, null);
                    permission4Layout.setVisibility(View.VISIBLE);
                }
            }
        }

        ((TextView) findViewById(R.id.permisssion_ok_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs, so the listener sees this dialog already
                // closing.
                dismiss();
                if (listener != null) {
                    listener.rationaleCommit(manager, v);
                }
            }
        });
    }
}
