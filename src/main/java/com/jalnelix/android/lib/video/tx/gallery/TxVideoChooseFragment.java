package com.jalnelix.android.lib.video.tx.gallery;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.video.tx.R;
import com.jalnelix.android.lib.video.tx.app.TxVideoConfig;
import com.jalnelix.android.lib.video.tx.common.utils.TimeUtils;
import com.jalnelix.android.lib.video.tx.edit.cutter.TxVideoCutterActivity;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The video list of the gallery page: the device's videos, newest first. A picked video opens the
 * cutter; what the cutter hands back (the edited, uploaded video) is the gallery page's result.
 */
public class TxVideoChooseFragment extends Fragment {

    private static final int REQUEST_CUT = 1001;

    private final VideoAdapter adapter = new VideoAdapter();
    private TextView emptyText;
    private boolean loaded;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_choose, container, false);
        RecyclerView list = view.findViewById(R.id.video_list);
        list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        list.setAdapter(adapter);
        emptyText = view.findViewById(R.id.empty_text);
        showEmptyText();
        return view;
    }

    /**
     * Reads the device's videos (runs on the page's loader thread) and shows them on the UI thread.
     * Videos longer than the builder's choose limit are left out.
     */
    public void loadVideoList() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        long maxMs = TxVideoConfig.getInstance().getCoreBuilder().getAdjustedUploadLength() * 1000L;
        final List<VideoItem> items = new ArrayList<>();
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                VideoItem item = new VideoItem();
                item.uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                item.path = cursor.getString(1);
                item.durationMs = cursor.getLong(2);
                if (item.path != null && new File(item.path).exists() && item.durationMs > 0 && item.durationMs <= maxMs) {
                    items.add(item);
                }
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.items = items;
                adapter.notifyDataSetChanged();
                loaded = true;
                showEmptyText();
            }
        });
    }

    /** Says so when the loaded list has no video. */
    private void showEmptyText() {
        if (emptyText != null && loaded) {
            emptyText.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void openCutter(VideoItem item) {
        Intent intent = new Intent(getContext(), TxVideoCutterActivity.class);
        intent.putExtra("key_video_editer_path", item.path);
        startActivityForResult(intent, REQUEST_CUT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CUT && resultCode == Activity.RESULT_OK && getActivity() != null) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    private static class VideoItem {
        Uri uri;
        String path;
        long durationMs;
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {
        List<VideoItem> items = new ArrayList<>();

        @NonNull
        @Override
        public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_list_item_media_video, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
            final VideoItem item = items.get(position);
            holder.durationText.setText(TimeUtils.formatDuration(item.durationMs));
            holder.thumbView.load(item.uri);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCutter(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class VideoHolder extends RecyclerView.ViewHolder {
        final WdImageView thumbView;
        final TextView durationText;

        VideoHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.media_choose_iv_thumb);
            durationText = itemView.findViewById(R.id.text_duration);
            itemView.findViewById(R.id.choose_item_check_layout).setVisibility(View.GONE);
        }
    }
}
