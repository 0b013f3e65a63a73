/*
 * Shows the device's videos in a three-column grid and sends a tapped video to either the edit or
 * the preview screen. Loading starts only after storage permission is granted. At that point a
 * VideoLoader is created and this activity registers for its callbacks, which replace the
 * adapter's list. A tapped video must first pass checkDuration against the VHelper limits. Videos
 * longer than the maximum cut duration go to VideoEditActivity and the rest to
 * VideoPreviewActivity. Any RESULT_OK that reaches onActivityResult is passed on to this
 * activity's caller, and the gallery closes.
 */
package com.fenvolin.videolib.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvolin.lib.permission.PermissionGet;
import com.fenvolin.videolib.R;
import com.fenvolin.videolib.VHelper;
import com.fenvolin.videolib.preview.VideoPreviewActivity;
import com.fenvolin.videolib.process.VideoEditActivity;
import com.fenvolin.videolib.process.VideoProcessorEntry;
import com.fenvolin.videolib.recorder.VideoStoragePermissionRequest;
import com.qualator.framework.annotation.Export;

import java.util.List;

@Export
public class GallerySelectActivity extends AppCompatActivity implements GalleryLoaderCallbacks {

    private RecyclerView recycler;
    private ImageView back;
    private LinearLayout emptyView;
    private VideoLoader videoLoader;
    private VideoAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery);

        recycler = findViewById(R.id.recycler);
        back = findViewById(R.id.back);
        emptyView = findViewById(R.id.gallery_empty_view);

        recycler.setLayoutManager(new GridLayoutManager(this,3));
        adapter = new VideoAdapter(this);
        recycler.setAdapter(adapter);
        // Runs before the listener and loader are set up, so the VHelper values read in the click
        // handler are read after this call.
        VHelper.initConfig(getIntent());
        adapter.setListener(new VideoAdapter.Listener() {
            @Override
            public void onItemClick(Video video) {
                if(checkDuration(video.duration)) {
                    VideoProcessorEntry entry = new VideoProcessorEntry(GallerySelectActivity.this)
                        .videoPath(video.path)
                        .videoFrom("gallery_select")
                        .minDuration(VHelper.minRecordCutDurationMs)
                        .maxDuration(VHelper.maxRecordCutDurationMs);
                    // A video that passed checkDuration can still be longer than the cut maximum;
                    // such a video opens the editor, and any other opens the preview.
                    if(video.duration > VHelper.maxRecordCutDurationMs) {
                        entry.start(VideoEditActivity.class);
                    } else {
                        entry.start(VideoPreviewActivity.class);
                    }
                }
            }
        });
        // The loader exists only after permission succeeds; until then videoLoader stays null,
        // which onDestroy checks for.
        PermissionGet.getInstance().requestPermissions(this, new VideoStoragePermissionRequest(this){
            @Override
            public void onReqSuccess() {
                videoLoader = new VideoLoader(GallerySelectActivity.this);
                videoLoader.initLoader();   // 初始化加载数据
                videoLoader.addCallbacks(GallerySelectActivity.this);  // 添加数据回调
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is relayed; any other result code leaves the gallery open.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to PermissionGet so that the request started in onCreate can report to
        // its callback.
        PermissionGet.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Returns false with a toast when the duration is above maxVideoDurationMs or below
     * minVideoDurationMs; a duration equal to either bound is accepted.
     */
    private boolean checkDuration(long duration) {
        if (duration> VHelper.maxVideoDurationMs) {
            Toast.makeText(this, "视频过大，暂不支持", Toast.LENGTH_SHORT).show();
            return false;
        } else if(duration< VHelper.minVideoDurationMs) {
            Toast.makeText(this, "视频过小，暂不支持", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(videoLoader!=null){
            // Unregisters this activity so the loader keeps no callback into a destroyed activity.
            videoLoader.removeCallbacks(this);
        }
    }

    @Override
    public void onLoadFinished(List<Video> datas) {
        // Only the initial load toggles the empty view; onLoadChanged updates the list but leaves
        // the view's visibility as it was.
        emptyView.setVisibility((datas.size()==0) ? View.VISIBLE:View.GONE);
        adapter.setNewDatas(datas);
    }

    @Override
    public void onLoadChanged(List<Video> newDatas) {
        adapter.setNewDatas(newDatas);
    }
}
