/*
 * Shows the item passed in through the launching intent (image, name and price), lets the user
 * type a tag name, and hands that name back to the caller as an activity result. onCreate reads
 * the extras and wires the views. afterTextChanged shows or hides the clear button as the text
 * changes. onClick either finishes, clears the field, or builds the result. The id and distributor
 * flag read from the intent are copied back into the result alongside the tag.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LimitInputFilter;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class AddTagNameActivity extends DefaultActivity implements TextWatcher, View.OnClickListener {
    private EditText tagNameInput;
    private TextView confirmView;
    private ImageView backView;
    private View clearView;
    private WdImageView itemImageView;
    private TextView itemNameView;
    private TextView itemPriceView;

    private String itemId;

    /**
     * Read from the "is_distributor" extra, defaulting to 0 when absent, and returned unchanged in
     * the result intent.
     */
    public int isDistributor;
    private String itemName;
    private String itemPrice;
    private String itemImage;

    private int iconSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_add_tag_name);


        itemImageView = findViewById(R.id.item_image);
        itemNameView = findViewById(R.id.item_name);
        itemPriceView = findViewById(R.id.item_price);
        tagNameInput = findViewById(R.id.edittagname);
        // Input passes through a LimitInputFilter built with 20, and this activity registers
        // itself as the watcher so afterTextChanged sees every edit.
        tagNameInput.setFilters(new InputFilter[]{new LimitInputFilter(20)});
        tagNameInput.addTextChangedListener(this);
        confirmView = findViewById(R.id.edit_tagname_ok);
        backView = findViewById(R.id.back);


        confirmView.setOnClickListener(this);
        backView.setOnClickListener(this);

        clearView = findViewById(R.id.search_clear);
        clearView.setOnClickListener(this);

        Intent intent = getIntent();

        itemId = intent.getStringExtra("id");
        // Missing extras leave the string fields null and the flag at 0.
        isDistributor = intent.getIntExtra("is_distributor", 0);

        itemName = intent.getStringExtra("name");
        itemPrice = intent.getStringExtra("price");
        itemImage = intent.getStringExtra("img");

        iconSize = AppUtil.DensityUtil.dip2px(this, 60.0f);

        itemImageView.load(itemImage);
        itemImageView.setAspectRatio(1.0f);
        itemNameView.setText(itemName);
        // The price extra is shown after a yuan sign exactly as received, with no number
        // formatting.
        itemPriceView.setText("¥" +itemPrice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.edit_tagname_ok:
                String tagName = tagNameInput.getText().toString();

                // TextUtils.isEmpty checks only for null or zero length, so any typed character,
                // including a space, passes and is returned; empty input shows a toast asking for
                // a tag name and keeps the screen open.
                if (!TextUtils.isEmpty(tagName)) {
                    Intent creatIntent = new Intent();
                    creatIntent.putExtra("tag", tagName);
                    // The id extra is added only when non-empty, so a caller that launched this
                    // screen without one gets no "id" key back; the distributor flag is always
                    // added.
                    if (!TextUtils.isEmpty(itemId))
                        creatIntent.putExtra("id", itemId);

                    creatIntent.putExtra("is_distributor", isDistributor);


                    // RESULT_OK with the tag goes to whichever activity started this one for a
                    // result.
                    setResult(RESULT_OK, creatIntent);
                    finish();
                } else {
                    ToastManager.appDefaultToast(this, "请输入标签名称");
                }
                break;
            case R.id.search_clear:
                // Setting empty text fires afterTextChanged, which then hides the clear button.
                tagNameInput.setText("");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
        // the user types.
        if (TextUtils.isEmpty(s.toString())) {
            clearView.setVisibility(View.INVISIBLE);
        } else {
            clearView.setVisibility(View.VISIBLE);
        }
    }
}
