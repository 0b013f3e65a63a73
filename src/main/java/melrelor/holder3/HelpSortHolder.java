/*
 * Binds one row of an invitation ranking: a medal image or rank text, then the avatar, user name,
 * phone and invited count. Views are looked up once in the constructor, and bind only writes to
 * them.
 */
package melrelor.holder3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.HelpSortItem;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class HelpSortHolder extends BaseViewHolder {
    private TextView sortText;
    private ImageView sortIcon;
    private WdImageView headImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView numText;
    public HelpSortHolder(View itemView) {
        super(itemView);
        sortText=itemView.findViewById(R.id.item_sort);
        sortIcon=itemView.findViewById(R.id.item_sort_im);
        headImage=itemView.findViewById(R.id.item_head);
        titleText=itemView.findViewById(R.id.item_title);
        subtitleText=itemView.findViewById(R.id.item_subtitle);
        numText=itemView.findViewById(R.id.item_num);
    }

    /**
     * Returns at once on a null item, so the row keeps whatever it last showed. The invited count
     * is concatenated with "", so setText receives a String whatever numeric type getInvited
     * returns.
     */
    public void bind(HelpSortItem item, int position) {
        if(item==null) return;
        //排名
        if(item.getRank().equals("1")){
            // Ranks are matched as exact strings, so only "1", "2" and "3" get a medal drawable,
            // and "4" or "01" are printed as text. Every branch sets the visibility of both views,
            // because a recycled row may arrive from another branch.
            sortText.setVisibility(View.GONE);
            sortIcon.setVisibility(View.VISIBLE);
            sortIcon.setBackgroundResource(R.drawable.wdb_live_sort_one);
        }else if(item.getRank().equals("2")){
            sortText.setVisibility(View.GONE);
            sortIcon.setVisibility(View.VISIBLE);
            sortIcon.setBackgroundResource(R.drawable.wdb_live_sort_two);
        }else if(item.getRank().equals("3")){
            sortText.setVisibility(View.GONE);
            sortIcon.setVisibility(View.VISIBLE);
            sortIcon.setBackgroundResource(R.drawable.wdb_live_sort_three);
        }else{
            sortText.setVisibility(View.VISIBLE);
            sortIcon.setVisibility(View.GONE);
            sortText.setText(item.getRank());
        }
        //头像
        headImage.load(item.getHeadImg());
        //用户名
        titleText.setText(item.getUserName());
        //手机号
        subtitleText.setText(item.getPhone());
        //数量
        numText.setText(""+item.getInvited());
    }
}
