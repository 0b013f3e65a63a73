/*
 * A loading view that inflates its own layout into itself and lets callers change the message
 * shown in it.
 */
package com.fenvolin.lib.im.ui.shortcut;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.R;

public class IMCustomLoadView extends RelativeLayout {
   private Context context;
   private TextView messageView;
   public IMCustomLoadView(Context context) {
      this(context,null);
   }

   public IMCustomLoadView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initView(context);
   }

   private void initView(Context context) {
      this.context = context;
      // Passing this as the root attaches the inflated views to this layout, which is why
      // findViewById can find loading_msg next.
      LayoutInflater.from(this.context).inflate(R.layout.lib_im_custom_loading_view, this);
      messageView=findViewById(R.id.loading_msg);
   }
/**
 * Both constructors call initView, so messageView is already set when this runs.
 */
public void setMessage(String sname){
   messageView.setText(sname);
}
}
