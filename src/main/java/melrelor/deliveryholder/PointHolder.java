/*
 * Only exposes the points TextView; its text is set by the caller.
 */
package melrelor.deliveryholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;

public class PointHolder extends RecyclerView.ViewHolder {

    public TextView pointText;

    public PointHolder(View itemView) {
        super(itemView);

        pointText = itemView.findViewById(R.id.point_txt);
    }
}
