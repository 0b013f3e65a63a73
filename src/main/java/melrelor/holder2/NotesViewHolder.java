package melrelor.holder2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.description.BaseDescriptionBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionNotesBean;

/**
 * Notes to the buyer (type 6): a title over the text; an empty title is hidden.
 */
public class NotesViewHolder extends RecyclerView.ViewHolder implements DescriptionItemBinder {
    private final TextView title;
    private final TextView text;

    public NotesViewHolder(View itemView, Context context) {
        super(itemView);
        title = itemView.findViewById(R.id.notes_title);
        text = itemView.findViewById(R.id.notes_text);
    }

    @Override
    public void bind(int position, View itemView, BaseDescriptionBean bean, int spacing) {
        DescriptionHolders.applySpacing(itemView, spacing);
        DescriptionNotesBean notes = bean instanceof DescriptionNotesBean ? (DescriptionNotesBean) bean : new DescriptionNotesBean();
        title.setVisibility(TextUtils.isEmpty(notes.title) ? View.GONE : View.VISIBLE);
        title.setText(notes.title);
        text.setText(notes.text);
    }
}
