/*
 * Drives a background panel of aspect-ratio buttons, a color list and a list of downloaded
 * background materials, all feeding the activity-scoped SegmentViewModel. The bitmap's size is
 * captured in onCreate so the origin and reset buttons can compute its width-to-height ratio.
 * Every ratio button goes through selectRatio, which moves the highlight, publishes a number to
 * opacityLiveData and the ratio itself to cropLiveData, then records a tracking event. An observer
 * on cropLiveData moves the highlight when the ratio is changed from elsewhere. Material and color
 * picks both write into fontNameLiveData, so whichever list was used last decides the value held
 * there.
 */
package com.jalnelix.android.lib.media.image.ui.segment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalnelix.android.lib.media.image.ucrop.AspectRatio2
import com.jalnelix.android.lib.media.image.ucrop.AspectRatio2.CropDefaults
import com.jalnelix.android.lib.media.image.ucrop.AspectRatio2.RatioFourThree
import com.jalnelix.android.lib.media.image.ucrop.AspectRatio2.RatioNineSixteen
import com.jalnelix.android.lib.media.image.ucrop.AspectRatio2.RatioOneOne
import com.jalnelix.android.lib.media.image.ucrop.AspectRatio2.RatioOrigin
import com.jalnelix.android.lib.media.image.ucrop.AspectRatio2.RatioSixteenNine
import com.jalnelix.android.lib.media.image.ucrop.AspectRatio2.RatioThreeFour
import com.jalnelix.android.lib.media.image.ucrop.BackgroundAdapter
import com.jalnelix.android.lib.media.image.ucrop.EdgeSpacingDecoration
import com.jalnelix.android.lib.media.image.ucrop.ItemSpacingDecoration
import com.jalnelix.android.lib.media.imagebox.R
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.PicBkgMaterial
import com.jalnelix.android.lib.media.materialbox.model.PicBkgMaterialList
import com.jalnelix.android.lib.media.materialbox.model.SceneType
import com.jalnelix.android.lib.media.ugckit.video.bean.Size

import melrelor.bitmap2.EditTracker

class StokeBkgFragment : Fragment(), View.OnClickListener {

    /**
     * Null when the view model had no bitmap at creation; the origin and reset buttons then do
     * nothing.
     */
    private var canvasSize: Size? = null

    // The adapter hands over a material, or null for the album item; the file it gives becomes
    // the background.
    private var canvasAdapter =
        BackgroundAdapter { material: PicBkgMaterial? ->
            viewModel.backgroundLiveData.value = material
            // A material with a local path publishes it at once; one with a null path only updates
            // backgroundLiveData.
            material?.localPath?.let { viewModel.fontNameLiveData.value = it }
            // For the album item the path arrives later from the pickPhoto callback; only the
            // saved file path is published and the bitmap is ignored. With no imageSource, only
            // the null background is published.
            if (material == null) viewModel.imageSource?.pickPhoto { _: Bitmap, savedFile: String ->
                viewModel.fontNameLiveData.value = savedFile
            }
        }

    private val viewModel by activityViewModels<SegmentViewModel>()

    private val colorAdapter = ColorAdapter {
        viewModel.fontNameLiveData.value = it
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once, so a bitmap replaced in the view model later does not change canvasSize.
        viewModel.bitmap?.let {
            canvasSize = Size(it.width, it.height)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.stroke_bkg_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All seven buttons share onClick, which dispatches by view id.
        view.findViewById<View>(R.id.bkg_16_9).setOnClickListener(this)
        view.findViewById<View>(R.id.bkg_origin).setOnClickListener(this)
        view.findViewById<View>(R.id.bkg_9_16).setOnClickListener(this)
        view.findViewById<View>(R.id.bkg_3_4).setOnClickListener(this)
        view.findViewById<View>(R.id.bkg_4_3).setOnClickListener(this)
        view.findViewById<View>(R.id.bkg_1_1).setOnClickListener(this)
        view.findViewById<View>(R.id.bkg_reset).setOnClickListener(this)

        val colorListView = view.findViewById<RecyclerView>(R.id.bkg_color_list)
        val colorLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        colorListView.overScrollMode = View.OVER_SCROLL_NEVER
        colorListView.layoutManager = colorLayoutManager
        val colorDecoration = ItemSpacingDecoration()
        colorListView.addItemDecoration(colorDecoration)
        colorListView.adapter = colorAdapter
        viewModel.colors?.let { colorAdapter.setColors(it) }

        val canvasListView = view.findViewById<RecyclerView>(R.id.bkg_canvas_list)
        val canvasLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        canvasListView.overScrollMode = View.OVER_SCROLL_NEVER
        canvasListView.layoutManager = canvasLayoutManager
        val itemDecoration = EdgeSpacingDecoration()
        canvasListView.addItemDecoration(itemDecoration)
        canvasListView.adapter = canvasAdapter
        // Materials are requested each time the view is created. On failure the canvas list is
        // left as it was.
        MaterialBoxManager.getInstance().getMaterialByBusiness(
            SceneType.BACKGROUND,
            "16",
            "0",
            object : MaterialResourceCallback<PicBkgMaterialList> {
                override fun onSuccess(resource: PicBkgMaterialList?) {
                    // A null resource is ignored; otherwise its data is copied into a new
                    // ArrayList before being handed to the adapter.
                    resource?.let {
                        val list = ArrayList<PicBkgMaterial>()
                        list.addAll(it.data)
                        canvasAdapter.updateMaterials(list)
                    }
                }

                override fun onFail(errorWhat: Int, errorInfo: String?) {

                }
            })

        // Acts only when the published ratio differs from the one this fragment last selected. The
        // highlight then moves to the matching button, or is just cleared when no button matches.
        // selectedRatio itself is not updated here.
        viewModel.cropLiveData.observe(
            viewLifecycleOwner,
            Observer<AspectRatio2> {
                if (it != selectedRatio) {
                    val matchedView = findRatioView(it)
                    selectedRatioView?.isSelected = false
                    matchedView?.let { find ->
                        find.isSelected = true
                        selectedRatioView = find
                    }
                }
            })
    }

    /**
     * A matched id means v is non-null. Fixed ratios pass their own ratio value. Origin and reset
     * both compute width / height from canvasSize, so 1920x1080 gives about 1.78, and they differ
     * only in the AspectRatio2 they publish.
     */
    override fun onClick(v: View?) {
        val viewId = v?.id
        when (viewId) {
            R.id.bkg_16_9 -> {
                selectRatio(v!!, RatioSixteenNine.ratio, RatioSixteenNine)
            }
            R.id.bkg_9_16 -> {
                selectRatio(v!!, RatioNineSixteen.ratio, RatioNineSixteen)
            }
            R.id.bkg_4_3 -> {
                selectRatio(v!!, RatioFourThree.ratio, RatioFourThree)
            }
            R.id.bkg_3_4 -> {
                selectRatio(v!!, RatioThreeFour.ratio, RatioThreeFour)
            }
            R.id.bkg_1_1 -> {
                selectRatio(v!!, RatioOneOne.ratio, RatioOneOne)
            }
            R.id.bkg_reset -> {
                canvasSize?.let {
                    selectRatio(v!!, it.width.toFloat() / it.height, CropDefaults)
                }
            }
            R.id.bkg_origin -> {
                canvasSize?.let {
                    selectRatio(v!!, it.width.toFloat() / it.height, RatioOrigin)
                }
            }
        }
    }

    /**
     * Looks up buttons through the fragment's current view, so it returns null once the view is
     * gone or for any ratio other than the seven handled.
     */
    private fun findRatioView(aspectRatio: AspectRatio2): View? {
        return if (aspectRatio == CropDefaults) {
            this.view?.findViewById<View>(R.id.bkg_reset)
        } else if (aspectRatio == RatioOrigin) {
            this.view?.findViewById<View>(R.id.bkg_origin)
        } else if (aspectRatio == RatioSixteenNine) {
            this.view?.findViewById<View>(R.id.bkg_16_9)
        } else if (aspectRatio == RatioNineSixteen) {
            this.view?.findViewById<View>(R.id.bkg_9_16)
        } else if (aspectRatio == RatioFourThree) {
            this.view?.findViewById<View>(R.id.bkg_4_3)
        } else if (aspectRatio == RatioThreeFour) {
            this.view?.findViewById<View>(R.id.bkg_3_4)
        } else if (aspectRatio == RatioOneOne) {
            this.view?.findViewById<View>(R.id.bkg_1_1)
        } else {
            null
        }

    }

    /**
     * The one highlighted ratio button, or null before any selection.
     */
    private var selectedRatioView: View? = null
    /**
     * Stays -1 until the first selection.
     */
    private var ratio: Float = -1.0f
    /**
     * Starts as RatioOrigin, so an initial cropLiveData value of RatioOrigin leaves the highlight
     * untouched.
     */
    private var selectedRatio: AspectRatio2 = RatioOrigin

    /**
     * The old button is cleared before the new one is set, so at most one stays highlighted.
     * opacityLiveData gets 0 for RatioOrigin, -1 for CropDefaults, and the passed ratio for any
     * other choice.
     */
    private fun selectRatio(view: View, ratio: Float, selectedRatio: AspectRatio2 = RatioOrigin) {
        selectedRatioView?.isSelected = false
        view.isSelected = true
        selectedRatioView = view
        this.ratio = ratio
        this.selectedRatio = selectedRatio
        if (selectedRatio == RatioOrigin) {
            viewModel.opacityLiveData.value = 0.0f
        } else if (selectedRatio == CropDefaults) {
            viewModel.opacityLiveData.value = -1.0f
        } else {
            viewModel.opacityLiveData.value = this.ratio
        }
        // The fields are updated before this dispatch, so this fragment's own observer sees an
        // equal ratio and skips its highlight logic.
        viewModel.cropLiveData.value = selectedRatio
        // The tracked value is the ratio's toString.
        val args = HashMap<String, Any>().apply {
            put("ratio", selectedRatio.toString())
        }
        EditTracker.trackEvent("clickBgRatio", "photo_crop", args)
    }


    override fun onResume() {
        super.onResume()
        // Records a page-show event on every resume, not just the first.
        EditTracker.trackWithPage("showBg", "photo_crop")
    }

    companion object {
        const val TAG = "StokeBkgFragment"
    }
}
