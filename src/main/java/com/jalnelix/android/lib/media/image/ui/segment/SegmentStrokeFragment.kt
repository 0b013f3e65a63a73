/*
 * Builds a stroke panel with a horizontal style list, a horizontal color list and a width seek
 * bar, all writing into the activity-scoped SegmentViewModel. A color pick goes into textLiveData.
 * A style pick is shifted down by one into indexLiveData: a result of zero or more shows the seek
 * bar reset to the default width, and a negative one hides it. Seek bar progress is divided by 100
 * into scaleLiveData. The adapters exist from construction but reach strokeWidthSeekbar only
 * through callbacks, so no style callback may run before onViewCreated assigns the lateinit seek
 * bar.
 */
package com.jalnelix.android.lib.media.image.ui.segment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalnelix.android.lib.media.base.SdkContext
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.image.ucrop.EdgeSpacingDecoration
import com.jalnelix.android.lib.media.image.ucrop.ItemSpacingDecoration
import com.jalnelix.android.lib.media.imagebox.R
import com.jalnelix.android.lib.media.ugckit.view.WDSeekBar

import org.chromium.base.Log

class SegmentStrokeFragment : Fragment() {

    private val colorAdapter = ColorAdapter {
        viewModel.textLiveData.value = it
    }

    private lateinit var strokeWidthSeekbar: WDSeekBar
    /**
     * The callback value is shifted by one, so an item reported as 0 becomes index -1 and hides
     * the seek bar, while 3 becomes index 2 and shows it.
     */
    private val styleAdapter = StyleAdapter {
        viewModel.indexLiveData.value = it - 1
        if (it - 1 >= 0) { // 调节描边宽度.
            strokeWidthSeekbar.visibility = View.VISIBLE
            strokeWidthSeekbar.setLabelAndValue("描边", DEFAULT_STROKE_WIDTH)
            strokeWidthSeekbar.setProgressAndShowIndicator(DEFAULT_STROKE_WIDTH, true)
            // The default of 50 becomes a scale of 0.5, the same linear mapping the seek bar
            // listener applies.
            viewModel.scaleLiveData.value = DEFAULT_STROKE_WIDTH * 1.0f / 100
        } else {
            strokeWidthSeekbar.visibility = View.GONE
        }
    }

    companion object {
        const val TAG = "SegmentStrokeFragment"

        /**
         * Progress given to the seek bar each time a style with index zero or more is picked.
         */
        const val DEFAULT_STROKE_WIDTH = 50
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pic_segment_stroke_layout, container, false)
    }

    private val viewModel by activityViewModels<SegmentViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning true consumes every touch that reaches the root view, so taps on empty parts
        // of the panel are only logged and never reach views behind it.
        view.setOnTouchListener { v, event ->
            Log.i(TAG, " current view: ${v.toString()} event y: ${event.y}")
            true
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.pic_segment_stroke_style_list)
        val llm = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        recyclerView.layoutManager = llm
        val itemSpacingDecoration =
            EdgeSpacingDecoration(ScreenUtils.dp2px(SdkContext.getContext(), 15f))
        recyclerView.addItemDecoration(itemSpacingDecoration)
        // Styles are set before the adapter is attached, so the list's first layout already holds
        // SegmentViewModel.sampleOrder.
        styleAdapter.setStyles(SegmentViewModel.sampleOrder)
        recyclerView.adapter = styleAdapter

        val colorListView = view.findViewById<RecyclerView>(R.id.pic_segment_stroke_color_list)
        val colorLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        colorListView.overScrollMode = View.OVER_SCROLL_NEVER
        colorListView.layoutManager = colorLayoutManager
        val colorSpacingDecoration = ItemSpacingDecoration()
        colorListView.addItemDecoration(colorSpacingDecoration)

        // When the view model has no colors, the color list stays empty.
        viewModel.colors?.let { colorAdapter.setColors(it) }
        colorListView.adapter = colorAdapter


        strokeWidthSeekbar = view.findViewById<WDSeekBar>(R.id.wd_seekbar)
        strokeWidthSeekbar.setOnSeekBarChangeListener(object : WDSeekBar.ProgressChangeListener {
            override fun onProgressChanged(label: String, currentValue: Int, fromUser: Boolean) {
                // Integer progress maps linearly to scale, so 75 becomes 0.75.
                viewModel.scaleLiveData.value = currentValue * 1.0f / 100
            }
        })

        // Hides the seek bar whenever the index drops below zero, even when another screen sharing
        // the activity view model sets it; only the style callback shows it again.
        viewModel.indexLiveData.observe(viewLifecycleOwner, Observer {
            if (it < 0) {
                strokeWidthSeekbar.visibility = View.GONE
            }
        })
    }
}
