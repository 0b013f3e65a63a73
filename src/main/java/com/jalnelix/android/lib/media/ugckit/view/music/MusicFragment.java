/*
 * Fragment that hosts the music picker and two sub-panels, one for volume and one for the music
 * start point, switching between them by toggling the visibility of the list layout and the
 * sub-panel. Taps in the MusicPanel arrive through ItemClickListener. In the RECORD scene a tap
 * starts or stops preview playback in MusicPlayer2; in other scenes it stores or clears a
 * MusicModel in MediaStoryBoard and passes it to VideoEditor2. The edit action opens
 * MusicCutPanel, and the close and done buttons of each sub-panel return to the list and report a
 * UtTracker event.
 */
package com.jalnelix.android.lib.media.ugckit.view.music;

import android.animation.Animator;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelix.android.lib.media.base.widget.GestureFrameLayout;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElementContainerView;
import com.jalnelix.android.lib.media.ugckit.video.player.MusicPlayer2;
import com.jalnelix.android.lib.media.ugckit.view.BaseEffectFragment;
import melrelor.editor.VideoEditor2;
import melrelor.util4.UtTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 音乐
 */

public class MusicFragment extends BaseEffectFragment implements MusicPanel.ItemClickListener {

    /**
     * Bundle key under which a serializable MusicMaterial is passed in to be preselected as the
     * "same" music.
     */
    public static final String ARG_MATERIAL_DATA = "material_serializable_data";

    /**
     * Must be set through setListener before the view is created; initViews wires nothing when it
     * is null, and the fields below then stay null.
     */
    private PanelCallback listener;


    private MusicPanel musicPanel;
    private LinearLayout musicListLayout;
    private PlayerVolumePanel volumePanel;
    private RelativeLayout setVolumeLayout;
    private MusicCutPanel cutPanel;
    /**
     * Comes from the arguments and is handed to the MusicPanel as its preselected item.
     */
    private MusicMaterial sameMaterial;
    /**
     * Starts as the argument material and is replaced by the last tapped item; getSelectedMaterial
     * returns it.
     */
    private MusicMaterial selectedMaterial;
    private String sceneType;

    /**
     * true selects the RECORD scene and false the EDIT scene; this decides whether the volume
     * entry is shown and how item taps are applied.
     */
    public MusicFragment(boolean isRecord) {
        if (isRecord) {
            sceneType = SceneType.RECORD;
        } else {
            sceneType = SceneType.EDIT;
        }
    }

    /**
     * Defaults to the RECORD scene when the fragment is created without arguments to the
     * constructor.
     */
    public MusicFragment() {
        sceneType = SceneType.RECORD;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdv_fragment_music, container, false);
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read first, so sameMaterial is already set when initViews passes it to
        // the MusicPanel.
        readArguments();
        initViews(view);

        // The outside-tap handling applies only when the fragment's root view is a
        // GestureFrameLayout.
        if (this.getView() != null && this.getView() instanceof GestureFrameLayout){
            ((GestureFrameLayout)this.getView()).setOnClickTouchListener(event -> {
                // While a sub-panel replaces the list, every tap is consumed and the panel stays
                // open.
                if (musicListLayout.getVisibility() == View.GONE){
                    return true;
                }
                Rect rect = new Rect();
                MusicFragment.this.getView().findViewById(R.id.ugc_music_fragment_panel).getGlobalVisibleRect(rect);
                // Extends the hit area 50 pixels above the music panel, so taps just above its top
                // edge still count as inside.
                rect.top -= 50;
                // A tap outside the area asks the host to hide the panel and is consumed; a tap
                // inside is consumed as well.
                if (!rect.contains((int) event.getX(), (int) event.getY())) {
                    this.dispatchPanelVisibility(false);
                    return true;
                }
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    return true;
                }
                return false;
            });
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        if (musicPanel != null) {
            musicPanel.reload();
        }
    }

    public void setListener(PanelCallback listener) {
        this.listener = listener;
    }

    /**
     * Reports opening the volume panel with an empty parameter map, under the page name derived
     * from the scene.
     */
    private void sendVolumeEvent(){
        String pageName = UtTracker.getPageName(sceneType);
        Map map = new HashMap<String, Object>();
        UtTracker.trackEvent(pageName,"setVolume",map);
    }

    private void initViews(View root) {
        // Without a listener nothing is looked up or wired.
        if (listener == null) {
            return;
        }
        musicListLayout = root.findViewById(R.id.layout_music_list);
        volumePanel = root.findViewById(R.id.layoutVolume);
        setVolumeLayout = root.findViewById(R.id.layout_set_volume);
        cutPanel = root.findViewById(R.id.layoutMusicCut);

        musicPanel = root.findViewById(R.id.ugc_music_fragment_panel);
        musicPanel.setItemClickListener(this);
        musicPanel.setSceneType(sceneType);
        musicPanel.setSameMaterial(sameMaterial);

        // The volume entry is offered in every scene except RECORD.
        setVolumeLayout.setVisibility(sceneType != SceneType.RECORD ? View.VISIBLE : View.GONE);

        // Opening the volume panel hides the list, which makes applyEffect and isEffectSelectable
        // treat the fragment as being in a sub-panel.
        setVolumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumePanel.setVisibility(View.VISIBLE);
                musicListLayout.setVisibility(View.GONE);
                sendVolumeEvent();
            }
        });


        volumePanel.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hands the volume undo to the volume panel and shows the list again.
                volumePanel.restoreVolumes();
                musicListLayout.setVisibility(View.VISIBLE);
                //ut统一获取
                try {
                    // The parameters are gathered inside try so that any failure while collecting
                    // or reporting them is printed and does not stop the panel switch done above.
                    MusicModel musicModel = MediaStoryBoard.getInstance().getMusicModel();
                    String pageName = UtTracker.getPageName(sceneType);
                    HashMap map = new HashMap<String, Object>(4);
                    if (MusicPlayer2.getInstance().getCurrentMaterial() != null){
                        map.put("id", MusicPlayer2.getInstance().getCurrentMaterial().getEffectId()) ;
                        map.put("name",MusicPlayer2.getInstance().getCurrentMaterial().getTitle());
                    }
                    if (musicModel != null){
                        map.put("musicVolume", musicModel.getVolume());
                        map.put("VideoVolume", musicModel.getOriginVolume());
                    }

                    UtTracker.trackEvent(pageName,"musicVolumeCancel",map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Confirm keeps the volumes as they are, hides the volume panel and shows the list; the
        // map carries the same keys as the cancel event.
        volumePanel.getDone().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumePanel.setVisibility(View.GONE);
                musicListLayout.setVisibility(View.VISIBLE);
                //ut统一获取
                try {
                    MusicModel musicModel = MediaStoryBoard.getInstance().getMusicModel();
                    String pageName = UtTracker.getPageName(sceneType);

                    HashMap map = new HashMap<String, Object>(4);
                    if (MusicPlayer2.getInstance().getCurrentMaterial() != null){
                        map.put("id", MusicPlayer2.getInstance().getCurrentMaterial().getEffectId()) ;
                        map.put("name",MusicPlayer2.getInstance().getCurrentMaterial().getTitle());
                    }
                    if (musicModel != null){
                        map.put("musicVolume", musicModel.getVolume());
                        map.put("VideoVolume", musicModel.getOriginVolume());
                    }

                    UtTracker.trackEvent(pageName,"musicVolumeOk",map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Cancelling the cut goes through hidePanel, which puts back the start that was saved when
        // the cut panel was shown.
        cutPanel.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start time is restored before getRotation is read below, so the reported
                // startTime is the restored value.
                cutPanel.hidePanel();
                musicListLayout.setVisibility(View.VISIBLE);
                try {
                    String pageName = UtTracker.getPageName(sceneType);
                    HashMap map = new HashMap<String, Object>(3);
                    MusicPlayer2 musicPlayer2 = MusicPlayer2.getInstance();
                    if (musicPlayer2.getCurrentMaterial() != null){
                        map.put("id", musicPlayer2.getCurrentMaterial().getEffectId()) ;
                        map.put("name",musicPlayer2.getCurrentMaterial().getTitle());
                        map.put("startTime", VideoEditor2.getInstance().getRotation());
                    }

                    UtTracker.trackEvent(pageName,"musicCutCancel",map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Confirming hides the panel directly, so the start committed by the last drag is kept and
        // reported as startTime.
        cutPanel.getDone().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutPanel.setVisibility(View.GONE);
                musicListLayout.setVisibility(View.VISIBLE);
                //ut统一获取
                try {
                    String pageName = UtTracker.getPageName(sceneType);
                    HashMap map = new HashMap<String, Object>(3);

                    MusicPlayer2 musicPlayer2 = MusicPlayer2.getInstance();
                    if (musicPlayer2.getCurrentMaterial() != null){
                        map.put("id", musicPlayer2.getCurrentMaterial().getEffectId()) ;
                        map.put("name",musicPlayer2.getCurrentMaterial().getTitle());
                        map.put("startTime", VideoEditor2.getInstance().getRotation());
                    }

                    UtTracker.trackEvent(pageName,"musicCutOk",map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Without arguments, both materials stay null and nothing is preselected.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            sameMaterial = (MusicMaterial) bundle.getSerializable(ARG_MATERIAL_DATA);
            selectedMaterial = sameMaterial;
        }
    }

    /**
     * The tapped item always becomes the selected material, whichever branch follows.
     */
    @Override
    public void onMaterialClick(MusicMaterial material, int position) {
        selectedMaterial = material;
        if (sceneType == SceneType.RECORD) {
            // Tapping the music that is already playing stops it; any other item starts playing in
            // its place.
            if (MusicPlayer2.getInstance().getCurrentEffectId() == material.getEffectId()) {
                MusicPlayer2.getInstance().reset();
            } else {
                MusicPlayer2.getInstance().playMaterial(material);
            }

        } else {
            // In the editing scenes the choice is stored as a MusicModel in MediaStoryBoard and
            // applied through VideoEditor2.
            MusicModel model = MediaStoryBoard.getInstance().getMusicModel();

            // 如果是选中相同的音乐，则取消使用
            if (model != null && model.getEffectId() == material.getEffectId()) {
                // Tapping the current music again clears it: the model keeps its other fields but
                // loses its effect id and path, is stored again, the editor drops the music and
                // listeners are told null.
                model.setEffectId(0);
                model.setPath(null);
                MediaStoryBoard.getInstance().addModel(model);
                VideoEditor2.getInstance().clearMusic();
                VideoEditor2.getInstance().notifyMusicSelected(null);
            } else {
                // A new model is created only when none exists; an existing one is reused, so its
                // original-track volume carries over.
                if (model == null) {
                    model = new MusicModel();
                    // The original-track volume starts at 1 when the editor is playing and at 0
                    // otherwise.
                    model.setOriginVolume(VideoEditor2.getInstance().isPlaying() ? 1 : 0);
                }
                model.setEffectId(material.getEffectId());
                model.setPath(material.getPath());
                model.setVolume(1);
                model.setTitle(material.getTitle());
                model.setAuthor(material.getAuthor());

                MediaStoryBoard.getInstance().addModel(model);
                VideoEditor2.getInstance().setMusic(model);
                VideoEditor2.getInstance().notifyMusicSelected(material);
            }
        }
    }


    /**
     * Opens the start-point editor for the material and hides the list.
     */
    @Override
    public void onMaterialEdit(MusicMaterial material, int position) {
        //试听初始化
        cutPanel.setAudioPath(material);
        // Making the panel visible makes it save the current start as its restore point for
        // cancel.
        cutPanel.setVisibility(View.VISIBLE);
        // setAudioPath already refreshes the display, so this runs a second refresh after the
        // panel is shown.
        cutPanel.updateDisplay();
        musicListLayout.setVisibility(View.GONE);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    /**
     * Does nothing when no listener is set.
     */
    private void dispatchPanelVisibility(boolean visible) {
        if (listener != null) {
            listener.onPanelToggled(visible);
        }
    }

    public interface PanelCallback {

        DecorationElementContainerView getDecorationContainer();

        void onPanelToggled(boolean visible);
    }

    /**
     * Returns the last tapped material, or the argument material if nothing has been tapped, or
     * null if neither exists.
     */
    public MusicMaterial getSelectedMaterial() {
        return selectedMaterial;
    }

    @Override
    public void applyEffect() {
        // While a sub-panel is open nothing happens; only from the list does this ask the host to
        // hide the music panel.
        if (musicListLayout.getVisibility() == View.GONE){
            return;
        }
        dispatchPanelVisibility(false);
    }

    @Override
    public void onEffectProgress(long position) {
        super.onEffectProgress(position);
    }

    @Override
    public boolean isEffectSelectable() {
        // When a sub-panel is open, this returns to the list and reports true instead of deferring
        // to the base class.
        if (musicListLayout.getVisibility() == View.GONE){
            volumePanel.setVisibility(View.GONE);
            cutPanel.setVisibility(View.GONE);
            musicListLayout.setVisibility(View.VISIBLE);
            return true;
        }
        return super.isEffectSelectable();
    }

    @Override
    public void onEffectShow() {

    }

    @Override
    public void onEffectHide() {

    }

    @Override
    public void onEffectRelease() {

    }

    /**
     * Constant name of this effect; the string is fixed.
     */
    @Override
    public String getEffectName() {
        return "editMusic";
    }


    @Override
    public void clearEffect() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
