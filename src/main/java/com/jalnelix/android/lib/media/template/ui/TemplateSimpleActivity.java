/*
 * Shows a preview of a template. The template material comes either from the launching Intent or
 * from a Content.json file in a Downloads subfolder. Its resources are preloaded, and then a
 * timeline is built and played by a DualRenderer into a TextureView, with a SeekBar at the bottom.
 * The bar and the player are linked both ways: frame callbacks move the bar, and user drags seek
 * the player. The content view is set only inside the preload completion callback, and with the
 * "export" extra the method returns before any player exists. The start and finish overrides
 * report navigation to ActivityStore.
 */
package com.jalnelix.android.lib.media.template.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.TextureView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSON;
import com.fenvolin.util.MediaFileCompatUtil;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.ui.CreateBaseActivity;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.mediakit.core.BaseRenderer;
import com.jalnelix.android.lib.media.mediakit.core.DualRenderer;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;
import com.jalnelix.android.lib.media.mediakit.MediaEnvironment;
import com.vidan.android.navtomain.ActivityStore;
import com.yl.lib.privacy_proxy.PrivacyProxyResolver;
import melrelor.preload.MaterialPreloader;
import melrelor.scene.TimelineBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TemplateSimpleActivity extends CreateBaseActivity {

    /**
     * Template folder used when the Intent carries no material: Content.json is read from here,
     * and the parsed material gets this folder as its download path.
     */
    final String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            .getAbsolutePath() + "/12000000997";

    /**
     * Assigned only in the preload onComplete callback, so it stays null until preload finishes
     * and is never set in export mode.
     */
    private DualRenderer player;

    TemplateMaterial material;

    /**
     * Sixteen entries cycling through four images, handed to the builder as its mutable paths when
     * the material is parsed from Content.json.
     */
    String[] sampleImagePaths = new String[]{"/sdcard/DCIM/test1.jpg", "/sdcard/DCIM/test2.jpg", "/sdcard/DCIM/test3.jpg",
            "/sdcard/DCIM/test4.jpg", "/sdcard/DCIM/test1.jpg", "/sdcard/DCIM/test2.jpg", "/sdcard/DCIM/test3.jpg",
            "/sdcard/DCIM/test4.jpg", "/sdcard/DCIM/test1.jpg", "/sdcard/DCIM/test2.jpg", "/sdcard/DCIM/test3.jpg",
            "/sdcard/DCIM/test4.jpg", "/sdcard/DCIM/test1.jpg", "/sdcard/DCIM/test2.jpg", "/sdcard/DCIM/test3.jpg",
            "/sdcard/DCIM/test4.jpg"};

    /**
     * Built from the builder after preload; its duration becomes the seek bar maximum once
     * playback starts.
     */
    private Timeline2 renderer;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The media environment is initialised before any preload or renderer work below.
        MediaEnvironment.getInstance().init(this);

        SeekBar seekBar = new SeekBar(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from onFrameChanged also reaches this callback with fromUser false,
                // so this check stops frame updates from seeking the player back to its own
                // position.
                if (fromUser) {
                    player.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                player.stop();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                player.pause();
            }
        });

        // Export mode returns here: no template is read, no player is built and no content view is
        // set.
        if (getIntent().getBooleanExtra("export", false)) return;

        // The JSON is read in both cases, but it is parsed only when the Intent carries no
        // material.
        String contentJson = readTextFromUri(this, downloadDir + "/Content.json");
        material = (TemplateMaterial) getIntent().getSerializableExtra("themeEffectModel");
        List<String> paths = getIntent().getStringArrayListExtra("paths");
        TimelineBuilder builder;
        // Intent material is filled from the Intent's "paths" list; otherwise the material is
        // parsed from the JSON, pointed at downloadDir and filled with the sample paths.
        if (material != null) {
            builder = new TimelineBuilder(material);
            builder.applyMutablePaths(paths);
        } else {
            material = JSON.parseObject(contentJson, TemplateMaterial.class);
            material.getDesc();
            material.setDownloadPath(downloadDir);

            builder = new TimelineBuilder(material);
            List<String> samplePaths = new ArrayList<>();
            for (String pah : sampleImagePaths) {
                samplePaths.add(pah);
            }
            builder.applyMutablePaths(samplePaths);
        }
        // Resources are preloaded before the timeline is built; the builder chosen above is
        // captured by the callback.
        MaterialPreloader preloader = new MaterialPreloader(material);

        preloader.preload(new MaterialPreloader.PreloadCallback() {
            @Override
            public void onComplete() {
                // Order inside the callback: build the timeline, wrap it in the player, attach the
                // listener, start, then create the view that supplies the preview surface.
                renderer = builder.buildTimeline();
                player = new DualRenderer(renderer);
                player.addListener(new BaseRenderer.Listener() {
                    @Override
                    public void onStarted() {
                        // Set on start so the bar's range matches the positions later reported
                        // through onFrameChanged.
                        seekBar.setMax(renderer.getDuration());
                    }

                    @Override
                    public void onStopped() {
                    }

                    @Override
                    public void onPaused() {
                    }

                    @Override
                    public void onResumed() {
                    }

                    @Override
                    public void onFrameChanged(int pos, boolean compositing) {
                        seekBar.setProgress(pos);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
                // Playback starts before the TextureView exists; the surface is handed to the
                // player only when onSurfaceTextureAvailable fires.
                player.start8();
                TextureView textureView = new TextureView(TemplateSimpleActivity.this);
                textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        player.setPreviewTexture(surface);
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        // The player drops the surface before it goes away, so it stops drawing
                        // into a destroyed texture.
                        player.releasePreviewTexture(surface);
                        // Returning true lets the TextureView release the SurfaceTexture itself
                        // once this callback returns.
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                    }
                });
                RelativeLayout contentView = new RelativeLayout(TemplateSimpleActivity.this);
                contentView.addView(textureView);
                // Full width and natural height, pinned to the bottom so the bar sits over the
                // lower edge of the texture view.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                contentView.addView(seekBar, layoutParams);

                // The activity has no content view until preload completes and this line runs.
                setContentView(contentView);

            }
        });
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // 导出模式或预加载未完成时播放器尚未创建
        if (player != null) {
            player.resume();
        }
    }

    /**
     * Looks up the MediaStore row of the video whose DATA column equals filePath and builds a
     * content URI under the external Files collection from its _ID. Returns null when no row
     * matches or the query gives no cursor.
     */
    private Uri findVideoUri(Context cxt, String filePath) {
        Cursor cursor = PrivacyProxyResolver.Proxy.query(cxt.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.Video.Media.DATA + "=? ", new String[]{filePath},
                null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The id is turned into text and appended as the last path segment of the external
            // Files URI.
            return Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), id + "");
        }
        closeCursor(cursor);
        return null;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * The path argument is first mapped to a content Uri by MediaFileCompatUtil and then read
     * through the content resolver. Any exception is printed, and the text read so far is
     * returned, which can be an empty string.
     */
    String readTextFromUri(Context context, String downloadDir) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = null;
        try {
            Uri uri = MediaFileCompatUtil.Query.contentUri(context, downloadDir);
            InputStream inputStream = SdkContext.getContext().getContentResolver().openInputStream(uri);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separators, so the result has no line breaks; JSON
                // content is unaffected by this.
                stringBuilder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally whether or not reading failed, and an error while
            // closing is ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Opens a plain file stream for path. Returns null if the file cannot be opened, and the
     * caller owns and must close any stream returned.
     */
    InputStream openFileStream(Context context, String path) {
        File file = null;
        InputStream stream = null;
        try {
            file = new File(path);
            stream = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    @Override public void finish() {
        // The task check runs before super.finish, while the activity is still live.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // The start is recorded only after the superclass has dispatched the intents.
        ActivityStore.recordStartNext(this);
    }

    @Override public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Recorded before the call here, because the superclass result is returned directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
