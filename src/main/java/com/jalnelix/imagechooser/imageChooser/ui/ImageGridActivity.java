package com.jalnelix.imagechooser.imageChooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.imagechooser.R;
import com.jalnelix.imagechooser.imageChooser.ImagePicker;
import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.jalnelix.imagechooser.imageChooser.picker.ImageChooserConfig;
import com.jalnelix.imagechooser.imageChooser.util.ImageSizeConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The image chooser's grid: the device's pictures, newest first, with a camera cell first when the
 * settings offer it. In multi mode pictures are ticked up to the limit and "done" returns them;
 * in single mode a tap returns the picture, or first opens the crop screen when cropping is on.
 * The pick comes back with result code 1004 and the list under "extra_result_items".
 */
public class ImageGridActivity extends ImageBaseActivity implements View.OnClickListener {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_CROP = 1002;

    private final List<ImageItem> images = new ArrayList<>();
    private ImagePicker picker;
    private GridAdapter adapter;
    private Button okButton;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_chooser_activity_image_grid);
        picker = ImagePicker.getInstance();
        findViewById(R.id.btn_back).setOnClickListener(this);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        okButton.setVisibility(picker.isMultiMode() ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_des)).setText("图片");
        emptyView = findViewById(R.id.tv_empty);
        GridView grid = findViewById(R.id.gridview);
        grid.setNumColumns(ImageChooserConfig.COLUMNS);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        loadImages();
        updateOkButton();
    }

    private void loadImages() {
        images.clear();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(0);
                item.name = cursor.getString(1);
                item.size = cursor.getLong(2);
                item.mimeType = cursor.getString(3);
                item.addTime = cursor.getLong(4);
                item.width = cursor.getInt(5);
                item.height = cursor.getInt(6);
                if (item.path != null && new File(item.path).exists()) {
                    images.add(item);
                }
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "没有读取相册的权限", Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        emptyView.setVisibility(images.isEmpty() && !picker.isShowCamera() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void updateOkButton() {
        int count = picker.getSelectedImages().size();
        okButton.setEnabled(count > 0);
        okButton.setText(count > 0 ? "完成(" + count + "/" + picker.getSelectLimit() + ")" : "完成");
    }

    private void onImageClick(ImageItem item) {
        ArrayList<ImageItem> selected = picker.getSelectedImages();
        if (picker.isMultiMode()) {
            if (selected.contains(item)) {
                selected.remove(item);
            } else if (selected.size() >= picker.getSelectLimit()) {
                Toast.makeText(this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
                return;
            } else {
                selected.add(item);
            }
            adapter.notifyDataSetChanged();
            updateOkButton();
        } else {
            selected.clear();
            selected.add(item);
            finishWithPick();
        }
    }

    private void finishWithPick() {
        if (picker.isCrop() && !picker.isMultiMode()) {
            startActivityForResult(new Intent(this, ImageCropActivity.class), REQUEST_CROP);
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT_ITEMS, picker.getSelectedImages());
        setResult(RESULT_CODE_ITEMS, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.btn_ok) {
            if (!picker.getSelectedImages().isEmpty()) {
                finishWithPick();
            }
        }
    }

    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && data != null
                && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            File file = new File(picker.getCropCacheFolder(this), "IMG_" + System.currentTimeMillis() + ".jpg");
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (Exception e) {
                Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
            ImageItem item = new ImageItem();
            item.path = file.getAbsolutePath();
            item.width = photo.getWidth();
            item.height = photo.getHeight();
            picker.fromCamera = true;
            picker.getSelectedImages().clear();
            picker.getSelectedImages().add(item);
            finishWithPick();
        } else if (requestCode == REQUEST_CROP) {
            if (resultCode == RESULT_CODE_ITEMS) {
                setResult(RESULT_CODE_ITEMS, data);
                finish();
            } else {
                picker.getSelectedImages().clear();
            }
        }
    }

    private int itemSize() {
        int size = ImageSizeConfig.getItemSize();
        return size > 0 ? size : getResources().getDisplayMetrics().widthPixels / ImageChooserConfig.COLUMNS;
    }

    private class GridAdapter extends BaseAdapter {

        private int cameraOffset() {
            return picker.isShowCamera() ? 1 : 0;
        }

        @Override
        public int getCount() {
            return images.size() + cameraOffset();
        }

        @Override
        public Object getItem(int position) {
            return position < cameraOffset() ? null : images.get(position - cameraOffset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = itemSize();
            FrameLayout cell = new FrameLayout(ImageGridActivity.this);
            cell.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            final ImageItem item = (ImageItem) getItem(position);
            if (item == null) {
                TextView camera = new TextView(ImageGridActivity.this);
                camera.setText("拍照");
                camera.setGravity(Gravity.CENTER);
                camera.setTextColor(Color.WHITE);
                camera.setBackgroundColor(0xFF555555);
                cell.addView(camera, new FrameLayout.LayoutParams(size, size));
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takePicture();
                    }
                });
                return cell;
            }
            ImageView image = new ImageView(ImageGridActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(size, size));
            if (picker.getImageLoader() != null) {
                picker.getImageLoader().displayImage(ImageGridActivity.this, item.path, image, size, size);
            }
            if (picker.isMultiMode()) {
                TextView check = new TextView(ImageGridActivity.this);
                boolean selected = picker.getSelectedImages().contains(item);
                check.setText(selected ? String.valueOf(picker.getSelectedImages().indexOf(item) + 1) : "");
                check.setGravity(Gravity.CENTER);
                check.setTextColor(Color.WHITE);
                check.setBackgroundColor(selected ? 0xFF1AAD19 : 0x66000000);
                int badge = size / 5;
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(badge, badge, Gravity.TOP | Gravity.END);
                cell.addView(check, lp);
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClick(item);
                }
            });
            return cell;
        }
    }
}
