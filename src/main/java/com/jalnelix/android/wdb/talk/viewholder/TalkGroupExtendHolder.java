/*
 * Binds one extension card in a pull-to-refresh list: an icon, a title and a subtitle from a
 * SpaceExtendBean. A tap records a headCard click event and opens the card's jump URL, and every
 * bind sends an exposure event.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.thor.bean.SpaceExtendBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

public class TalkGroupExtendHolder extends BaseViewHolder {

    WDImageView iv_icon;
    TextView tv_title;
    TextView tv_subtitle;

    public TalkGroupExtendHolder(View view){
        super(view);

        iv_icon=view.findViewById(R.id.iv_icon);
        tv_title=view.findViewById(R.id.tv_title);
        tv_subtitle=view.findViewById(R.id.tv_subtitle);
    }

    /**
     * A null item returns before any view or listener is touched.
     */
    public void bindData(int position, View view, ViewGroup parent, final SpaceExtendBean itemData){
        if(itemData == null){
            return;
        }

        iv_icon.load(itemData.imageUrl);
        // An empty title or subtitle clears the text from the previous bind.
        if(!TextUtils.isEmpty(itemData.title)) {
            tv_title.setText(itemData.title);
        } else {
            tv_title.setText("");
        }
        if(!TextUtils.isEmpty(itemData.subTitle)) {
            tv_subtitle.setText(itemData.subTitle);
        } else {
            tv_subtitle.setText("");
        }

        // The listener is replaced on each bind. It records the click with the type, titles and
        // URL before navigating with the tapped view's context.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap();
                map.put("cardType", itemData.type);
                map.put("subTitle", itemData.subTitle);
                map.put("title", itemData.title);
                map.put("url", itemData.jumpUrl);
                WDUT.trackClickEvent("headCard", map);
                Nav.from(v.getContext()).toUri(itemData.jumpUrl);
            }
        });

        // Exposure is reported every time the holder binds, so a card scrolled back into view is
        // reported again. Here the type is turned into a string and the map is a NullMap, unlike
        // the click map.
        NullMap map = new NullMap();
        map.put("cardType", itemData.type + "");
        map.put("subTitle", itemData.subTitle);
        map.put("title", itemData.title);
        map.put("url", itemData.jumpUrl);
        WDUT.trackExposure(map, WDUT.getCurPage(), "headCard");
    }

}
