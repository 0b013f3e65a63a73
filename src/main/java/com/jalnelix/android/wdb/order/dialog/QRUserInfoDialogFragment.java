/*
 * Lists custom user information in a dialog through CustomInfoAdapter. setUserInfos stores the
 * list in a plain field before showing; onCreateView attaches an empty adapter and onViewCreated
 * fills it, dismissing the dialog at once when there is nothing to show.
 */
package com.jalnelix.android.wdb.order.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.base.BaseDialogFragment;
import com.jalnelix.android.wdb.order.model.response.detail.NewCustomInfo;

import java.util.ArrayList;

import melrelor.order.CustomInfoAdapter;

public class QRUserInfoDialogFragment extends BaseDialogFragment {

    private ImageView closeButton;
    private RecyclerView userInfoList;
    private CustomInfoAdapter adapter;
    private ArrayList<NewCustomInfo> userInfos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wdb_order_dialog_fragmet_qr_user_info, null);
        closeButton = view.findViewById(R.id.close_btn);
        userInfoList = view.findViewById(R.id.user_info_ry);

        userInfoList.setLayoutManager(new LinearLayoutManager(userInfoList.getContext()));
        adapter = new CustomInfoAdapter();
        userInfoList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Closing goes through the base class's dismissDialog, while the empty case below calls
        // dismiss directly.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

        // A null or empty list closes the dialog before the user sees any rows.
        if (userInfos == null || userInfos.size() == 0) {
            dismiss();
        } else {
            // Filled only here, once per view creation; a later setUserInfos call does not reach a
            // list already on screen.
            adapter.setInfos(userInfos);
            adapter.notifyDataSetChanged();
        }
    }

    public void setUserInfos(ArrayList<NewCustomInfo> userInfos) {
        this.userInfos = userInfos;
    }
}
