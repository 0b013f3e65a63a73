package melrelor.deliveryholder;

import android.view.View;

import com.jalnelix.transaction.order.holder.ViewHolderPayType;

/**
 * The pay type (installment) row of the confirm-order list; it binds as the order page's pay
 * type row does.
 */
public class InstallmentViewHolder extends ViewHolderPayType {

    public InstallmentViewHolder(View itemView) {
        super(itemView);
    }
}
