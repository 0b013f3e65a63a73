package melrelor.dd;

import android.content.Context;
import android.view.View;

import melrelor.holder.BaseViewHolder2;

/**
 * Holder around a ready-made view (the load-more footer, an empty slot row). Its view is owned and
 * updated by whoever built it, so binding leaves it as it is; clicks reach onItemClick.
 */
public class LoadMoreTrigger extends BaseViewHolder2 {

    public LoadMoreTrigger(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bind(int position) {
        // The view is not data bound: its owner sets its content.
    }
}
