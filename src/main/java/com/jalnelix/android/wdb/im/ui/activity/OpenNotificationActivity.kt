/*
 * Shows a full-screen prompt that asks the user to enable notifications and choose one of three
 * push options. All actions go through the lazily created ImNotificationViewModel. The choice
 * views form a single-select group, OK applies the choice and opens settings, and the close icon
 * or backdrop counts as a dismiss. finish and the start-activity overrides report to
 * ActivityStore.
 */
package com.jalnelix.android.wdb.im.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.jalnelix.android.lib.ut.IForbidPage
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.vicon.VIcon
import com.jalnelix.android.wdb.business.common.base.DefaultActivity
import com.jalnelix.android.wdb.im.R
import com.jalnelix.android.wdb.im.ui.model.ImNotificationViewModel
import com.vidan.android.navtomain.ActivityStore
import com.qualator.wdimage.imagelib.view.WdImageView

class OpenNotificationActivity : DefaultActivity(), IForbidPage {

    private lateinit var closeButton: VIcon
    private var okButton: View? = null
    private var choiceItem1: View? = null
    private var choiceItem2: View? = null
    private var choiceItem3: View? = null

    /**
     * Built on the first access to value, which is the default selection at the end of setupViews,
     * before any click can run.
     */
    private val viewModel: Lazy<ImNotificationViewModel> = lazy {
        ViewModelProvider(this).get(ImNotificationViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The transition is set before super.onCreate so the entry uses the push-bottom
        // animations.
        overridePendingTransition(R.anim.wdb_im_push_bottom_in, R.anim.wdb_im_push_bottom_out)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.wdb_im_activity_open_notification)
        setupViews()
    }

    private fun setupViews() {
        // Exposure is tracked once per creation, before any view is bound.
        WDUT.trackExposure(HashMap<String, String>(), "", "openInfoWindow")
        closeButton = findViewById<VIcon>(R.id.close_notice).apply {
            setIconData("")
            setColor(resources.getColor(R.color.wdb_im_999))
            setOnClickListener {
                viewModel.value.trackOpenInfoWindowDismiss()
                finish()
            }
        }

        // The click is tracked and the push switch updated before notification settings are
        // opened; finish runs last.
        okButton = findViewById<View>(R.id.ok_button)?.apply {
            setOnClickListener {
                viewModel.value.trackOpenInfoWindowClick()
                viewModel.value.updatePushSwitch()
                viewModel.value.openNotificationSettings(this@OpenNotificationActivity)
                finish()
            }
        }

        choiceItem1 = findViewById<View>(R.id.choose_item_1)?.apply {
            setOnClickListener {
                // Each choice sends its combination, then sets all three selected states so that
                // only one view shows as selected; null-safe calls skip views the layout lacks.
                viewModel.value.setPushSwitches(true, false, false)
                choiceItem1?.isSelected = true
                choiceItem2?.isSelected = false
                choiceItem3?.isSelected = false
            }
        }
        choiceItem2 = findViewById<View>(R.id.choose_item_2)?.apply {
            setOnClickListener {
                viewModel.value.setPushSwitches(false, true, false)
                choiceItem1?.isSelected = false
                choiceItem2?.isSelected = true
                choiceItem3?.isSelected = false
            }
        }
        choiceItem3 = findViewById<View>(R.id.choose_item_3)?.apply {
            setOnClickListener {
                viewModel.value.setPushSwitches(false, false, true)
                choiceItem1?.isSelected = false
                choiceItem2?.isSelected = false
                choiceItem3?.isSelected = true
            }
        }
        // Item 3 is the default: it is selected and sent to the view model before any click, so
        // confirming at once uses it.
        choiceItem3?.isSelected = true
        viewModel.value.setPushSwitches(false, false, true)

        // Tapping the backdrop tracks a dismiss and closes, like the close icon.
        findViewById<View>(R.id.root).apply {
            setOnClickListener {
                viewModel.value.trackOpenInfoWindowDismiss()
                finish()
            }
        }
        // swallow clicks on the content so they don't reach the root
        findViewById<View>(R.id.content).apply {
            setOnClickListener { }
        }
        findViewById<WdImageView>(R.id.img_bg).load(R.drawable.wdb_im_bg_notice_new)
    }

    override fun isFullScreen(): Boolean = true

    /**
     * The animation is applied after super.finish so it replaces the default exit transition;
     * ActivityStore.detectAppTask is then called with this activity.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.wdb_im_push_bottom_in, R.anim.wdb_im_push_bottom_out)
        ActivityStore.detectAppTask(this)
    }

    /**
     * Each way of starting another activity is reported to ActivityStore. startActivityIfNeeded
     * reports before calling super; the other two report after.
     */
    override fun startActivities(intents: Array<out Intent>?, options: Bundle?) {
        super.startActivities(intents, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(intent: Intent?, requestCode: Int, options: Bundle?): Boolean {
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }
}
