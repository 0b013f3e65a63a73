/*
 * Shows one operation banner image in a search list row and makes the whole row a tap target. The
 * constructor inflates the layout and looks up the image once. bind loads multiImg into the image
 * and installs a listener that, on tap, hands jumpUrl to Nav and commits a click event.
 */
package melrelor.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.OperationVO;

import java.util.HashMap;
import java.util.Map;

public class BannerImageHolder extends BaseSearchHolder {

    private WDImageView bannerImage;

    public BannerImageHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_double_image_item, parent, false));

        bannerImage = itemView.findViewById(R.id.image);
        bannerImage.enableAutoRatio(1.0f);

        setBackground();
    }

    public void bind(OperationVO operation) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.from(v.getContext()).toUri(operation.jumpUrl);

                // The event map starts from the base holder's shared fields, then adds the URL,
                // view type and position as strings under the search_operation event.
                Map<String,String> map = new HashMap<>();
                putBaseData(map);
                map.put("url",operation.jumpUrl);
                map.put("cardType",""+getItemViewType());
                map.put("positionIndex",""+getItemPositionForUT());
                map.put("actionName","rs_banner");
                WDUT.commitClickEvent("search_operation",map);
            }
        });

        bannerImage.load(operation.multiImg);
    }
}
