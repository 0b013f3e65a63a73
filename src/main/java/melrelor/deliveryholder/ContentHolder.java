/*
 * Holds one TextView and shows whatever string setContent is given, unchanged.
 */
package melrelor.deliveryholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;

public class ContentHolder extends RecyclerView.ViewHolder {

    private TextView contentText;

    public ContentHolder(View itemView) {
        super(itemView);

        contentText = itemView.findViewById(R.id.tv_content);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }
}
