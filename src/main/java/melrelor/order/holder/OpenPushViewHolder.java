/*
 * Shows one banner row in an order list: either an emergency trade tip or a prompt to turn on
 * notifications, with the tip taking priority. bind picks which of the two content views is
 * visible from the response, wires their clicks and close buttons, and calls the
 * OnPushActionListener given to the constructor when there is nothing to show or a banner is
 * closed with nothing to follow it. Closing the tip saves its closed state and rebinds if the push
 * prompt should still appear; closing the prompt stores the close time under LAST_CLOSE_TIME_KEY.
 * Each click sends a tracking event.
 */
package melrelor.order.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.emergencytip.EmergencyTipCore;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.response.OpenPushResponse;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

public class OpenPushViewHolder extends BaseViewHolder {

    /**
     * Preference key under which the notification prompt's close time is saved.
     */
    public static String LAST_CLOSE_TIME_KEY = "notice_last_close_time_in_order";

    /**
     * Receives the response, a context and the row's layout position at the moment bind or a close
     * tap invokes it.
     */
    public interface OnPushActionListener {
        void onAction(OpenPushResponse response, Context context, int position);
    }

    private View openPushContent;
    private TextView openPushTv;
    private TextView desTv;
    private ImageView closeIv;

    private View emergencyContent;
    private TextView emergencyDes;
    private ImageView arrowIv;
    private ImageView emergencyCloseIv;

    private OnPushActionListener listener;


    public OpenPushViewHolder(View itemView, OnPushActionListener listener) {
        super(itemView);

        openPushContent = itemView.findViewById(R.id.open_push_content);
        openPushTv = itemView.findViewById(R.id.tv_open_push);
        desTv = itemView.findViewById(R.id.tv_des);
        closeIv = itemView.findViewById(R.id.iv_close);

        emergencyContent = itemView.findViewById(R.id.emergency_tip_content);
        emergencyDes = itemView.findViewById(R.id.tv_emergency_des);
        arrowIv = itemView.findViewById(R.id.iv_arrow);
        emergencyCloseIv = itemView.findViewById(R.id.iv_emergency_close);

        this.listener = listener;
    }

    public void bind(final OpenPushResponse response){
        // When showEmergencyTip is true, the push prompt is hidden whatever showOpenPush would
        // return.
        if(response.showEmergencyTip()){
            openPushContent.setVisibility(View.GONE);
            emergencyContent.setVisibility(View.VISIBLE);
            emergencyDes.setText(response.emergencyTip2.renderTitle);
            // setSelected runs after posting, once the view is attached; a TextView with marquee
            // ellipsizing scrolls only while it is selected.
            emergencyDes.post(new Runnable() {
                @Override
                public void run() {
                    emergencyDes.setSelected(true);
                }
            });

            emergencyContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Nav.from(itemView.getContext()).toUri(response.emergencyTip2.redirectUrl);
                    WDUT.commitClickEvent("tradetip_detail");
                }
            });

            // The arrow is shown only when the tip has a redirect URL; INVISIBLE keeps its space,
            // so the text width does not change.
            if(!TextUtils.isEmpty(response.emergencyTip2.redirectUrl)){
                arrowIv.setVisibility(View.VISIBLE);
            }else{
                arrowIv.setVisibility(View.INVISIBLE);
            }

            emergencyCloseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emergencyContent.setVisibility(View.GONE);
                    WDUT.commitClickEvent("tradetip_close");

                    // Marks the tip closed in memory and persists it through EmergencyTipCore
                    // before deciding what comes next.
                    response.emergencyTip2.closed = true;
                    EmergencyTipCore.getInstance().saveClose(response.emergencyTip2);

                    // If the push prompt should now appear, rebinding this same holder switches
                    // the row to it; otherwise the listener is told the row is finished.
                    if(response.showOpenPush(itemView.getContext())){
                        bind(response);
                    }else{
                        listener.onAction(response, itemView.getContext(), getLayoutPosition());
                    }
                }
            });
        }else{
            // With no tip to show, showOpenPush decides between showing the prompt and calling the
            // listener directly from bind.
            if (response.showOpenPush(itemView.getContext())) {
                openPushContent.setVisibility(View.VISIBLE);
                emergencyContent.setVisibility(View.GONE);
                desTv.setText(response.title);

                openPushTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NotificationsUtils.toOpenNotification(itemView.getContext());

                        Map<String, String> maps = new HashMap<>();
                        maps.put("type", response.from);
                        maps.put("clickType", "1");
                        WDUT.commitClickEvent("openInfoGuide", maps);
                    }
                });

                closeIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is called first; the close time is saved and the event
                        // tracked afterwards.
                        listener.onAction(response, itemView.getContext(), getLayoutPosition());

                        FileUtil.saveLong(itemView.getContext(), LAST_CLOSE_TIME_KEY, System.currentTimeMillis());
                        Map<String, String> maps = new HashMap<>();
                        maps.put("type", response.from);
                        maps.put("clickType", "0");
                        WDUT.commitClickEvent("openInfoGuide", maps);
                    }
                });
            }else{
                // With nothing to show, the listener is called during bind itself, with whatever
                // layout position the holder has at that moment.
                listener.onAction(response, itemView.getContext(), getLayoutPosition());
            }
        }
    }
}
