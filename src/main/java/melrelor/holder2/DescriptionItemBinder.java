package melrelor.holder2;

import android.view.View;

import com.jalnelix.android.wdb.goods.bean.description.BaseDescriptionBean;

/**
 * A description row that binds its bean: GoodsDescriptionAdapter hands it the position, the row's
 * view, the bean and the gap in dp to keep above the row.
 */
public interface DescriptionItemBinder {

    void bind(int position, View itemView, BaseDescriptionBean bean, int spacing);
}
