/*
 * Turns a picked list of assets into a one-film result. It logs a start event, shows a loading
 * message, asks the material box for one of a small set of music materials by id, and records that
 * id in the shared extras map. Then, on a worker thread, it compresses each asset's thumbnail and
 * runs the one-film flow. The flow callback switches the creative state manager to the result
 * state and hands it either the new assets or the error code and message. Loading show and dismiss
 * are sent as local broadcasts, and the same extras map travels through every step to the result
 * state.
 */
package com.jalnelix.android.lib.media.state;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.lib.client.core.ApplicationCompat;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.media.CaptureFlowManager;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.flow.AssetListProcessor;
import com.jalnelix.android.lib.media.base.flow.FlowCallback;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.state.params.ListStateParams;
import com.jalnelix.android.lib.media.state.params.ResultStateParams;
import com.jalnelix.android.lib.media.state.params.StateParams;
import com.jalnelix.android.lib.media.util.AssetStore;
import com.jalnelix.android.lib.media.util.MediaEventLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import melrelor.bitmap2.ImageCompressor;
import melrelor.mediapick.ToastUtil2;

public class OneFilmState extends AbstractCreativeState {

    /**
     * Id of the music material last requested by matchMusic, also copied into the extras map under
     * "random".
     */
    long randomId;

    @Override
    public void handleAssets(final List assets, StateParams params, final Map map) {
        // The cast requires callers of this state to pass ListStateParams; any other type throws
        // ClassCastException here.
        ListStateParams listP = (ListStateParams) params;
        matchMusic(assets, listP, map);
    }


    public void matchMusic(final List<AssetInterface> assets, final ListStateParams params, final Map map) {
        final long startTime = System.currentTimeMillis();
        Map<String, Object> extendParams = new HashMap<>();
        extendParams.put("operateType", "1");
        // The start event is logged before the empty check, so a null or empty list logs a start
        // with no matching end event and shows no loading message.
        MediaEventLogger.track("assetOperateStart", extendParams);
        if (assets == null || assets.size() == 0) {
            return;
        }
        sendLoadingBroadcast("show", "音乐匹配中...");
        try {
            // Seeded with the current time; nextInt(6) yields 0 to 5, so a draw of 2, for example,
            // gives the base id plus 2.
            Random random = new Random(System.currentTimeMillis());
            randomId = random.nextInt(6) + 7000000031L;  // 7000000031 ~ 7000000036
            map.put("random", randomId);
            // The success callback, the failure callback and a synchronous exception all end in
            // processAssets, so the flow runs whether or not the music lookup succeeds; the
            // fetched material itself is not read here.
            MaterialBoxManager.getInstance().getMaterialDetailByIdAssetUrl("7", randomId, null, new MaterialResourceCallback() {
                @Override
                public void onSuccess(Object material) {
                    onMusicMaterial((MusicMaterial) material);
                }

                public void onMusicMaterial(MusicMaterial musicMaterial) {
                    processAssets(startTime, assets, params, map);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    // Overwrites the id stored above, so later steps see -1 instead of a music id.
                    map.put("random", -1L);  // 没有的时候
                    processAssets(startTime, assets, params, map);
                }
            });
        } catch (Exception e) {
            // A throw from the lookup call leaves "random" holding the chosen id, unlike the
            // onFail path.
            processAssets(startTime, assets, params, map);
        }
    }


    private void processAssets(final long startTime, final List<AssetInterface> assets, final ListStateParams params, final Map map) {
        // Compression and the flow run on the computation executor, so this method returns before
        // either finishes; the toast is posted back to the main executor.
        VExecutorManager.INSTANCE.computation().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    sendLoadingBroadcast("show", "图片处理中...");
                    // 压缩处理
                    List<String> thumbs = new ArrayList<>();
                    for (AssetInterface each : assets) {
                        thumbs.add(each.getThumbnailImage());
                    }
                    // Results are written back by index, so the i-th compressed path belongs to
                    // the i-th asset.
                    List<String> resultPaths = ImageCompressor.compressAll(params.getContext().getApplicationContext(), thumbs, 5);
                    for (int i = 0; i < resultPaths.size(); i++) {
                        assets.get(i).setCompressThumbnailImage(resultPaths.get(i));
                    }
                    // The compressed path list is exposed to the flow under "list"; if compression
                    // throws, this key is not set and the assets keep whatever compressed paths
                    // they had.
                    map.put("list", resultPaths);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        AssetListProcessor process = CaptureFlowManager.findOneFilmFlow();
                        FlowCallback callback = createFlowCallback(params, startTime, map);
                        // Starts at position 0 with the boolean flag false; the callback carries
                        // the start time so the end event can report the elapsed milliseconds.
                        process.process(params.getContext(), assets, 0, false, params.getCreativeConfig(), map, callback);
                    } catch (final Exception e1) {
                        // Toasts must be shown on the main thread, hence the hop; the context here
                        // comes from getParams() rather than the params argument.
                        VExecutorManager.INSTANCE.main().execute(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil2.showToast(((ListStateParams) getParams()).getContext(), "发生异常,请退出重试", Toast.LENGTH_LONG);
                                // Only debuggable builds log and toast the raw exception message.
                                if (ApplicationCompat.isDebuggable()) {
                                    String msg = e1.getMessage();
                                    Log.e("TAG++", "e.msg = " + msg);
                                    Toast.makeText(((ListStateParams) getParams()).getContext(), "Debug信息:" + msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    // Dismiss follows the process call whether it returned or threw.
                    sendLoadingBroadcast("dismiss", "");
                }
            }
        });
    }


    /**
     * Sends a "clickLoad" local broadcast with the action word and message as extras; it reads the
     * context from the inherited mParams, so that field must hold a ListStateParams with a
     * non-null context.
     */
    private void sendLoadingBroadcast(String clickLoading, String msg) {
        Intent intent = new Intent();
        intent.setAction("clickLoad");
        intent.putExtra("clickLoading", clickLoading);
        intent.putExtra("msg", msg);
        LocalBroadcastManager.getInstance(((ListStateParams) mParams).getContext().getApplicationContext()).sendBroadcast(intent);
    }


    /**
     * Gathers the paths of picker assets that are not videos; assets of any other AssetInterface
     * type are skipped, and an empty input yields an empty list.
     */
    private ArrayList<String> collectImagePaths(List<AssetInterface> assets) {
        ArrayList<String> imagePaths = new ArrayList<>();
        for (AssetInterface asset : assets) {
            if (asset instanceof PickerAsset) {
                if (((PickerAsset) asset).isVideo()) {
                    continue;
                }
                imagePaths.add(((PickerAsset) asset).getPath());
            }
        }
        return imagePaths;
    }

    private FlowCallback createFlowCallback(final ListStateParams listParams, final long startTime, final Map extras) {
        return new FlowCallback<AssetInterface>() {
            @Override
            public void onSuccess(List<AssetInterface> newAssets) {
                // The state is switched before handle is called, so getCreativeState() below
                // returns the result state.
                CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mResultState);

                ResultStateParams resultParams = new ResultStateParams();
                resultParams.setCreativeConfig(listParams.getCreativeConfig());
                resultParams.setContext(listParams.getContext());
                // Position 0 marks a success result; showResultError uses 1 and showResultState
                // uses 2.
                resultParams.setPosition(0);
                resultParams.setEnabled(true);

                // The new assets are saved to the asset store before the result state handles
                // them.
                AssetStore.save(newAssets);

                CreativeStateManager.getInstance().getCreativeState().handle(newAssets, resultParams, extras);

                Map<String, Object> extendParams = new HashMap<>();
                extendParams.put("operateType", "1");
                extendParams.put("resultCode", "0");
                extendParams.put("duration", (System.currentTimeMillis() - startTime));
                MediaEventLogger.track("assetOperateEnd", extendParams);
                // After reporting, a broadcast asks the template capture pages to close; it is
                // skipped when the context is null.
                finishTemplateCapturePages(listParams.getContext());
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Errors are routed to the result state with the code and message before the
                // failing end event, with resultCode "1", is logged.
                showResultError(errorCode, msg, extras);
                Map<String, Object> extendParams = new HashMap<>();
                extendParams.put("operateType", "1");
                extendParams.put("resultCode", "1");
                extendParams.put("duration", (System.currentTimeMillis() - startTime));
                MediaEventLogger.track("assetOperateEnd", extendParams);
            }

            @Override
            public void onCancel() {
            }
        };
    }

    private void finishTemplateCapturePages(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.jalnelix.com.android.finishTemplateCapturePages");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Reuses the result state's existing params when present, so fields not set here keep their
     * values; the error code is carried in the total field and the message in the label, with an
     * empty asset list.
     */
    private void showResultError(int errorCode, String msg, Map extras) {
        CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mResultState);
        ResultStateParams mParams = CreativeStateManager.mResultState.getParams();
        if (mParams == null) {
            mParams = new ResultStateParams();
        }
        mParams.setCreativeConfig(((ListStateParams) getParams()).getCreativeConfig());
        mParams.setContext(((ListStateParams) getParams()).getContext());
        mParams.setPosition(1);
        mParams.setTotal(errorCode);
        mParams.setLabel(msg);
        mParams.setEnabled(true);
        CreativeStateManager.getInstance().getCreativeState().handle(new ArrayList(), mParams, extras);
    }

    /**
     * Same hand-off as showResultError but with position 2 and no code or label, so any earlier
     * total and label stay on reused params.
     */
    private void showResultState(Map extras) {
        CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mResultState);

        ResultStateParams mParams = CreativeStateManager.mResultState.getParams();
        if (mParams == null) {
            mParams = new ResultStateParams();
        }
        mParams.setCreativeConfig(((ListStateParams) getParams()).getCreativeConfig());
        mParams.setContext(((ListStateParams) getParams()).getContext());
        mParams.setPosition(2);
        mParams.setEnabled(true);
        CreativeStateManager.getInstance().getCreativeState().handle(new ArrayList(), mParams, extras);
    }


    @Override
    public int stateInt() {
        return 21;
    }

    @Override
    String currentStatus() {
        return "OneFilmState";
    }


}
