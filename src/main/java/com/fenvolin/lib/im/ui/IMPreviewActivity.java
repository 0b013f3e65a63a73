/*
 * A full-screen pager for browsing local images and picking some of them, up to a maximum count.
 * The image list comes from PreviewImageHolder, and the intent gives the start index and the max
 * count. For the "all" action it also gives the already-selected list; otherwise every input image
 * starts selected. The adapter is attached only on the first pre-draw pass, once the pager has a
 * real height. The selection comes back through setResult in two ways. The finish button uses
 * RESULT_OK_PREVIEW_FINISH, and any other finish, such as back, uses RESULT_OK.
 */
package com.fenvolin.lib.im.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.ui.adapter.PreviewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class IMPreviewActivity extends IMActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private TextView titleView;

    private ImageView checkedView;

    private TextView finishView;

    private ViewPager viewPager;

    private PreviewPagerAdapter previewAdapter;

    public final static String ACTION_SELECTED_PREVIEW = "selected_photo_preview";

    public final static String ACTION_ALL_PREVIEW = "all_photo_preview";

    private int maxCount = 0;

    private int currentIndex = 0;

    private List<String> selectedImages;

    /**
     * Kept in step with selectedImages by hand in onClick, and compared against maxCount for the
     * selection limit.
     */
    private int selectedCount = 0;

    /**
     * Differs from Activity.RESULT_OK, which is -1, so the caller can tell a finish-button press
     * from a back press.
     */
    public final static int RESULT_OK_PREVIEW_FINISH = -2;

    /**
     * Makes the pre-draw listener attach the adapter only once, even though the listener is never
     * removed.
     */
    private boolean firstDraw = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Images come from a static holder rather than the intent. onDestroy clears it on finish.
        String[] inputArgs = PreviewImageHolder.getImages();
        int defaultMax = 0;
        if (inputArgs != null) {
            defaultMax = inputArgs.length;
        }
        currentIndex = getIntent().getIntExtra("index", 0); // 当前索引
        // Defaults to the number of input images, so every image can be picked when no limit is
        // given.
        maxCount = getIntent().getIntExtra("max_count", defaultMax);// 可以选择的最大个数
        if (ACTION_ALL_PREVIEW.equals(getIntent().getAction())) {// 预览所有图片，传递已选择的图片
            selectedImages = getIntent().getStringArrayListExtra("images_selected");
        } else { // 预览选择的图片，用于预览界面
            selectedImages = new ArrayList<String>();// 预览已选择的图片
            if (inputArgs != null && inputArgs.length > 0) {
                for (String img : inputArgs) {
                    selectedImages.add(img);
                }
            }
        }
        selectedCount = selectedImages.size();
        setContentView(R.layout.lib_im_preview_activity);
        titleView = findViewById(R.id.title);
        checkedView = findViewById(R.id.im_preview_checked);
        finishView = findViewById(R.id.im_preview_finish);
        viewPager = findViewById(R.id.pager);
        List<String> inputPaths = new ArrayList<String>();
        if (inputArgs != null && inputArgs.length > 0) {
            for (String img : inputArgs) {
                inputPaths.add(img);
            }
        }
        // The pager has no height yet at this point, so the real height is set in the pre-draw
        // listener before the adapter is attached.
        previewAdapter = new PreviewPagerAdapter(this, inputPaths, viewPager.getHeight());
        viewPager.setOnPageChangeListener(this);
        updateTitle();
        updateCheckedState();
        updateFinishButton();
        bindListeners();

        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (firstDraw) {
                    previewAdapter.setHeight(viewPager.getHeight());
                    viewPager.setAdapter(previewAdapter);
                    // Done here, after the adapter is set, because setting the current item needs
                    // an adapter with pages.
                    viewPager.setCurrentItem(currentIndex);
                    firstDraw = false;
                }
                return true;
            }
        });
    }

    /** 这一页自己设内容（全屏的预览布局），不用 IMActivity 的内容区 */
    @Override
    public void createContentView(ViewGroup contentView) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int id) {
        // 滚动改变索引
        currentIndex = viewPager.getCurrentItem();
        updateTitle();
        // Each page shows whether its own image is selected, so the check mark is set again on
        // every page change.
        syncCheckedState();
    }

    @Override
    public void finish() {
        // Every finish also hands back the current selection, with RESULT_OK.
        String[] images = new String[selectedImages.size()];
        selectedImages.toArray(images);
        Intent intent = new Intent();
        intent.putExtra("images", images);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * 更新标题
     */
    private void updateTitle() {
        int index = viewPager.getCurrentItem();
        // Shows a one-based position, for example "3/10" on the third of ten images.
        titleView.setText(String.valueOf(index + 1) + "/" + String.valueOf(previewAdapter.getCount()));
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        checkedView.setOnClickListener(this);
        finishView.setOnClickListener(this);
    }

    /**
     * 更新完成按钮
     */
    private void updateFinishButton() {
        StringBuilder sb = new StringBuilder();
        if (selectedImages.size() > 0) {
            // With 3 of at most 9 selected this reads "完成(3/9)". With none selected the button is
            // dimmed and disabled.
            sb.append("完成").append("(").append(selectedImages.size()).append("/").append(maxCount).append(")");
            finishView.setTextColor(getResources().getColor(R.color.im_standar_color));
            finishView.setEnabled(true);
        } else {
            sb.append("完成");
            finishView.setTextColor(getResources().getColor(R.color.im_standar_color_transparent));
            finishView.setEnabled(false);
        }
        finishView.setText(sb.toString());
    }

    /**
     * 更新选择按钮的状态
     */
    private void updateCheckedState() {
        List<String> paths = previewAdapter.getImages();
        if (paths != null && paths.size() > 0) {
            // Uses the start index from the intent, because the pager may not have an adapter yet
            // when this runs.
            String image = paths.get(currentIndex);
            if (selectedImages.contains(image)) {
                checkedView.setSelected(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.im_preview_checked) {// 选择/取消选择
            boolean checked = v.isSelected();
            String selectedPath = previewAdapter.getImages().get(currentIndex);
            if (checked) {// 选择了图片，再次点击取消选中状态
                if (selectedImages.size() > 0) {
                    // Removes by value, so the current image is the one unselected whatever its
                    // place in the list.
                    selectedImages.remove(selectedPath);
                    selectedCount--;
                    checkedView.setSelected(false);
                    updateFinishButton();
                }
            } else {
                // At the limit, for example 9 of 9, adding is refused and a toast names the
                // maximum.
                if (selectedCount < maxCount) {
                    selectedImages.add(selectedPath);
                    selectedCount++;
                    checkedView.setSelected(true);
                    updateFinishButton();
                } else {
                    Toast.makeText(this, "最多可选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.getId() == R.id.im_preview_finish) {// 完成
            onFinishClicked();
        }
    }

    /**
     * 完成按钮点击，回传数据并关闭界面
     */
    private void onFinishClicked() {
        if (selectedImages.size() == 0) {
            Toast.makeText(this, "请选择一张图片", Toast.LENGTH_SHORT).show();
        } else {
            String[] value = new String[selectedImages.size()];
            for (int i = 0; i < selectedImages.size(); i++) {
                value[i] = selectedImages.get(i);
            }
            finishWithResult(value, false);
        }
    }

    /**
     * 带有结果的finish
     * @param value
     */
    protected void finishWithResult(String[] value, boolean isOrigin) {
        Intent intent = new Intent();
        intent.putExtra("images", value);
        // Calls super.finish so the overridden finish, which would replace this result with
        // RESULT_OK, is skipped.
        setResult(RESULT_OK_PREVIEW_FINISH, intent);
        super.finish();
    }

    /**
     * 同步选择按钮状态
     */
    private void syncCheckedState() {
        List<String> paths = previewAdapter.getImages();
        String selectedPath = paths.get(currentIndex);
        if (selectedImages != null) {
            if (selectedImages.contains(selectedPath)) {
                checkedView.setSelected(true);
            } else {
                checkedView.setSelected(false);
            }
        } else {
            checkedView.setSelected(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The static image holder is cleared so the next preview starts empty. A page recreated
        // for a configuration change reads it again, so it stays until the page really finishes.
        if (isFinishing()) {
            PreviewImageHolder.clear();
        }
        super.onDestroy();
    }

}
