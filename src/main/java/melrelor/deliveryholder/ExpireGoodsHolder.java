/*
 * Only looks up the ExpireGoodsItemView in the row; filling it is left to whoever reads the public
 * field.
 */
package melrelor.deliveryholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.cart.ExpireGoodsItemView;

public class ExpireGoodsHolder extends RecyclerView.ViewHolder {

    public ExpireGoodsItemView expireItemView;

    public ExpireGoodsHolder(View itemView) {
        super(itemView);

        expireItemView = itemView.findViewById(R.id.expire_item);
    }
}
