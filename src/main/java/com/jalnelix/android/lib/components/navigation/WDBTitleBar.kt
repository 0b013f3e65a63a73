/*
 * Builds a fixed-height navigation bar from three horizontal LinearLayouts placed in a
 * ConstraintLayout: a left group holding a back icon, a centered middle group holding the title
 * text, and a right group for action views. The init block first reads the title and title color
 * from XML through TitleAttributes, then initView creates and attaches all three groups, which
 * every public method relies on. The add and replace methods put views into a group, give them
 * fresh layout params and margins, and enlarge their touch area through a TouchAreaExpander bound
 * to that group. Once the right group holds three children, or on request, the middle group is
 * re-anchored beside the left group and the title is left-aligned.
 */
package com.jalnelix.android.lib.components.navigation

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalnelix.android.lib.components.R
import com.jalnelix.android.lib.fontmanager.FontConfig
import com.jalnelix.android.lib.fontmanager.TypefaceUtils
import com.jalnelix.android.lib.vicon.VIcon
import kotlin.math.roundToInt
import melrelor.touch.TouchAreaExpander

class WDBTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var titleStyledAttributes =
        TitleAttributes()
    private lateinit var leftIcon: VIcon
    private lateinit var leftLayout: LinearLayout
    private lateinit var middleLayout: LinearLayout
    private lateinit var rightLayout: LinearLayout
    private lateinit var leftTouchRegion: TouchAreaExpander
    private lateinit var rightTouchRegion: TouchAreaExpander
    /**
     * Readable from outside but only set here; replaceMiddleView can swap in a caller's TextView,
     * after which setTitle writes to that view.
     */
    public lateinit var titleTextView: TextView
        private set
    /**
     * Tracks the view at index 0 of the left group; replaceLeftView at index 0 replaces it.
     */
    public lateinit var leftBackView: View
        private set

    init {
        // Attributes must be read before initView, because initView copies the title text and
        // color into titleTextView.
        titleStyledAttributes.loadAttributes(context, attrs)
        initView()
    }

    private fun initView() {
        leftLayout = LinearLayout(context).also {
            it.orientation = LinearLayout.HORIZONTAL
            val clp = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
            )
            clp.apply {
                leftToLeft = LayoutParams.PARENT_ID
                topToTop = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
            }
            it.layoutParams = clp
            // Sizes come from the system display metrics, not the view's own resources; at density
            // 3.0 the 12 dp left padding is 36 px and the 15 dp right padding is 45 px.
            val leftPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).roundToInt()
            val rightPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics).roundToInt()
            it.setPadding(leftPadding, 0, rightPadding, 0)
            // The id is needed because setLeftMiddleLayout anchors the middle group with
            // leftToRight pointing at it.
            it.id = R.id.title_navigation_bar_left_layout
            it.gravity = Gravity.CENTER_VERTICAL
        }
        leftIcon = VIcon(context, null, 0).also { left ->
            left.setSize(1, 24f)
            left.setIconData("&#xe72e;")
            left.setColor(Color.parseColor("#ff000000"))
            // The back press is only sent when the view's context is itself an Activity; for any
            // other context the click does nothing.
            left.setOnClickListener {
                val currentContext = getContext()
                if (currentContext is Activity) {
                    currentContext.onBackPressed()
                }
            }
            val lp = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                this.rightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics).roundToInt()
            }
            left.layoutParams = lp
            leftBackView = left
        }

        middleLayout = LinearLayout(context).also {
            it.orientation = LinearLayout.VERTICAL
            val wm = it.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val dm = DisplayMetrics().let { dm ->
                wm.defaultDisplay.getMetrics(dm)
                dm
            }
            // Width is a fixed share of the whole screen width, for example a 1080 px wide display
            // gives (1080 * 0.51866666).toInt() = 560 px.
            val middleWidth = (dm.widthPixels * 0.51866666f).toInt()
            val clp = LayoutParams(
                middleWidth,
                LayoutParams.WRAP_CONTENT
            )
            // Constraining both sides to the parent centers the fixed-width group horizontally,
            // and top plus bottom center it vertically.
            clp.apply {
                leftToLeft = LayoutParams.PARENT_ID
                rightToRight = LayoutParams.PARENT_ID
                topToTop = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
            }
            it.layoutParams = clp
            it.gravity = Gravity.CENTER_HORIZONTAL
        }
        titleTextView = TextView(context).also {
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            it.setTextColor(titleStyledAttributes.getTitleColor())
            it.maxLines = 1
            // A failure to load the bold font is only logged, and the default typeface stays.
            try {
                it.typeface = TypefaceUtils.load(
                    it.getContext().getApplicationContext().assets,
                    FontConfig.get().boldFontPath
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            it.isSingleLine = true
            it.ellipsize = TextUtils.TruncateAt.END
            it.gravity = Gravity.CENTER_HORIZONTAL
        }
        // The attribute default is an empty string, so without a title attribute the text is left
        // unset.
        if (!TextUtils.isEmpty(titleStyledAttributes.getTitle())) {
            titleTextView.text = titleStyledAttributes.getTitle()
        }
        rightLayout = LinearLayout(context).also {
            it.orientation = LinearLayout.HORIZONTAL
            val clp = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
            ).apply {
                topToTop = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
                rightToRight = LayoutParams.PARENT_ID
            }
            it.layoutParams = clp
            it.id = R.id.title_navigation_bar_right_layout
            val rightPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).roundToInt()
            it.setPadding(0, 0, rightPadding, 0)
            it.gravity = Gravity.CENTER_VERTICAL
        }

        addView(leftLayout)
        addView(middleLayout)
        addView(rightLayout)

        leftLayout.addView(leftIcon)
        middleLayout.addView(titleTextView)

        // Each expander is bound to one group; the back icon gets 20 dp of extra touch area, which
        // is 60 px at density 3.0.
        leftTouchRegion = TouchAreaExpander(leftLayout)
        rightTouchRegion = TouchAreaExpander(rightLayout)
        leftTouchRegion.expandTouchArea(leftIcon,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).roundToInt())
    }

    /**
     * Moves the middle group from centered-in-parent to starting at the right edge of the left
     * group, keeping its width, and left-aligns the current titleTextView.
     */
    private fun setLeftMiddleLayout() {
        val clp = middleLayout.layoutParams as LayoutParams
        clp.leftToLeft = LayoutParams.UNSET
        clp.rightToRight = LayoutParams.UNSET
        clp.leftToRight = leftLayout.id
        titleTextView.gravity = Gravity.LEFT
    }

    /**
     * Visibility is forced so that a title hidden elsewhere shows again.
     */
    public fun setTitle(title: String) {
        titleTextView.visibility = View.VISIBLE
        titleTextView.text = title
    }
    /**
     * Negative indexes are ignored. A child already at index is removed first, so the new view
     * takes its place. Only index 0 gets the 15 dp right margin and becomes leftBackView; other
     * indexes keep the caller's params. The touch expansion is then applied to leftBackView,
     * whatever index was used.
     */
    public fun replaceLeftView(index:Int = 0 ,view:View){
        if(index < 0) return
        if(leftLayout.childCount -1 >= index){
            leftLayout.removeViewAt(index)
        }
        if(index == 0){
            val lp = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                this.rightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics).roundToInt()
            }
            view.layoutParams = lp
            leftBackView = view
        }
        leftLayout.addView(view, index)
        leftTouchRegion.expandTouchArea(leftBackView,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).roundToInt())
    }

    public fun titleToLeftStyle() {
        setLeftMiddleLayout()
    }

    /**
     * Replaces all middle content and switches to the left-aligned layout; titleTextView is not
     * reassigned here.
     */
    public fun replaceMiddleViewToLeft(view: View) {
        middleLayout.removeAllViews()
        middleLayout.addView(view)
        setLeftMiddleLayout()
    }

    /**
     * A TextView replacement becomes titleTextView and gets the bold font; any other view makes
     * the middle group wrap its content instead of using the screen-based width, while staying
     * centered.
     */
    public fun replaceMiddleView(view: View) {
        middleLayout.removeAllViews()
        middleLayout.addView(view)
        if (view is TextView) {
            titleTextView = view
            try {
                titleTextView.typeface = TypefaceUtils.load(
                    context.applicationContext.assets,
                    FontConfig.get().boldFontPath
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }else{
            middleLayout.layoutParams?.also {
                it.width = LayoutParams.WRAP_CONTENT
            }
        }
    }

    /**
     * Index -1 makes LinearLayout append at the end. Since the two-argument overload takes index
     * first, its default only applies when view is passed by name, so a single positional argument
     * lands here.
     */
    public fun addLeftView(view: View) {
        addLeftView(-1, view)
    }

    /**
     * Every left view gets a 15 dp right margin and a 20 dp touch expansion.
     */
    public fun addLeftView(index: Int = 0, view: View) {
        val clp = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            this.rightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics).roundToInt()
        }
        view.layoutParams = clp
        leftLayout.addView(view, index)
        leftTouchRegion.expandTouchArea(view,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).roundToInt())
    }

    public fun addRightView(view: View) {
        addRightView(-1, view)
    }

    /**
     * Returns without adding when index exceeds childCount. 12 dp of spacing goes on the left of
     * every view except the first. Appending to a non-empty group gives the new view the margin,
     * while inserting at index 0 gives it to the current first child instead. Example with two
     * children: addRightView(view) sets leftMargin on view; addRightView(0, view) sets it on old
     * child 0 and view gets none.
     */
    public fun addRightView(index: Int = 0, view: View) {
        val childCount = rightLayout.childCount
        if (childCount < index) return
        val clp = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        view.layoutParams = clp
        if(childCount > 0 && index != 0){
            val leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).roundToInt()
            clp.leftMargin = leftMargin
        }
        if (index == 0 && childCount > 0) {
            (rightLayout.getChildAt(0).layoutParams as LinearLayout.LayoutParams).let {
                it.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).roundToInt()
            }
        }
        rightLayout.addView(view, index)
        rightTouchRegion.expandTouchArea(view,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).roundToInt())
        // Three or more right views leave too little room for a centered title, so it switches to
        // the left-aligned layout.
        if (rightLayout.childCount >= 3) {
            setLeftMiddleLayout()
        }
    }

    public fun addRightIconView(view: VIcon) {
        // Icons are sized and forced to black before insertion.
        view.setSize(1, 24f)
        view.setColor(Color.BLACK)
        addRightView(view as View)
    }

    public fun addRightIconView(index:Int = 0 ,view: VIcon) {
        view.setSize(1, 24f)
        view.setColor(Color.BLACK)
        addRightView(index,view as View)
    }

    public fun addRightTextView(view: TextView) {
        addRightTextView(-1,view)
    }

    public fun addRightTextView(index:Int = 0 ,view: TextView) {
        // Right-side text is set to gray at 14 sp before insertion.
        view.setTextColor(Color.parseColor("#ff666666"))
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        addRightView(index,view as View)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Any height spec other than EXACTLY (wrap_content or AT_MOST) is replaced by exactly 44
        // dp, for example 44 * 2.75 = 121 px, and the view is measured again with it.
        val sizeMode = MeasureSpec.getMode(heightMeasureSpec)
        val titleHeight = if (sizeMode != MeasureSpec.EXACTLY) {
            //获取控件高度
            val mTitleHeight =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, Resources.getSystem().displayMetrics).roundToInt()
            MeasureSpec.makeMeasureSpec(mTitleHeight, MeasureSpec.EXACTLY)
        } else {
            heightMeasureSpec
        }
        super.onMeasure(widthMeasureSpec, titleHeight)
    }

    /**
     * Holds the title text and color with defaults of an empty string and black; loadAttributes
     * overwrites them from XML only when attrs are present.
     */
    inner class TitleAttributes {
        private var title = ""
        private var titleColor = Color.BLACK

        fun getTitle(): String {
            return title
        }

        fun setTitle(title: String) {
            this.title = title
        }

        fun setTitleColor(titleColor: Int) {
            this.titleColor = titleColor
        }

        fun getTitleColor(): Int {
            return titleColor
        }

        fun loadAttributes(context: Context, attrs: AttributeSet?) {
            if (attrs != null) {
                val a = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.wdb_components_titlebar_style
                )
                // A missing title attribute gives null, so the empty default is kept; getColor
                // likewise falls back to the current color.
                title = a.getString(R.styleable.wdb_components_titlebar_style_title) ?: title
                titleColor =
                    a.getColor(R.styleable.wdb_components_titlebar_style_titleColor, titleColor)
                // The TypedArray returns to its pool here and must not be read afterwards.
                a.recycle()
            }
        }
    }
}
