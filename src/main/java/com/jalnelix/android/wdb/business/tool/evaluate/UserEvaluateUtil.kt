/*
 * Decides whether to ask the user to rate the app, and shows that prompt at most once per stored
 * period. The init method first checks a persisted marker. If the prompt is allowed, it registers
 * two observing strategies that share one listener. The first strategy to fire cancels and clears
 * all of them, then shows the dialog on the current top activity. Showing the dialog saves a
 * one-month marker before the dialog appears and caches the decision in canShowEvaluateDialog, so
 * later calls in the same process return early.
 */
package com.jalnelix.android.wdb.business.tool.evaluate

import android.app.Activity
import android.view.View
import com.fenvolin.Globals
import com.fenvolin.compat.KDApplication
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.android.wdb.business.tool.FileUtils
import com.jalnelix.android.wdb.business.tool.WdbLog
import com.jalnelix.android.wdb.business.tool.cache.TimeCacheUtils
import com.jalnelix.android.wdb.business.tool.evaluate.strategy.BaseEvaluateStrategy
import com.jalnelix.android.wdb.business.tool.evaluate.strategy.LifeTimeStrategy
import com.jalnelix.android.wdb.business.tool.evaluate.strategy.PraiseStrategy
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog
import org.json.JSONObject

/**
 * 用户应用评分管理，所有策略最多只应弹一次
 */
class UserEvaluateUtil {
    object Util {
        /**
         * This is assigned only when init passes the check, so reading it before then throws.
         */
        lateinit var evaluateStrategyList: ArrayList<BaseEvaluateStrategy>
        /**
         * 30 * 24 * 60 * 60 is the Int 2,592,000. Multiplying by 1000L gives the Long
         * 2,592,000,000, which would overflow Int's 2,147,483,647.
         */
        private val USER_EVALUATE_DAY_CACHE_TIME = 30 * 24 * 60 * 60 * 1000L// 缓存1个月
        var KEY_USER_EVALUATE_TIME = "user_evaluate_time"

        fun init() {
            if (!checkShowEvaluateDialog()) {
                return
            }
            // Both strategies share this listener, and it cancels every strategy so the remaining
            // one cannot prompt again.
            val listener = object : EvaluateStrategyListener {
                override fun doEvaluate() {
                    for (item in evaluateStrategyList) {
                        item.cancel()
                    }
                    evaluateStrategyList.clear()
                    showEvaluateDialog(getTopActivity())
                }
            }
            evaluateStrategyList = ArrayList()
            evaluateStrategyList.add(
                    LifeTimeStrategy(
                            listener
                    ).observer()
            )
            evaluateStrategyList.add(
                    PraiseStrategy(
                            listener
                    ).observer()
            )
            WdbLog.i("UserEvaluate", "init")

        }

        /**
         * Null means the stored marker has not been read yet. After the first check it holds the
         * cached result.
         */
        var canShowEvaluateDialog: Boolean? = null

        private fun checkShowEvaluateDialog(): Boolean {
            if (canShowEvaluateDialog != null) {
                return canShowEvaluateDialog!!
            }
            val evaluateTimeStr = FileUtils.loadString(
                    AppUtil.getAppContext(),
                    KEY_USER_EVALUATE_TIME
            )
            // A missing or empty marker means the user was never prompted. Otherwise the prompt is
            // allowed only after the marker's validity has lapsed.
            canShowEvaluateDialog = if (evaluateTimeStr == null || evaluateTimeStr.isEmpty()) {
                true
            } else {
                !TimeCacheUtils.Utils.isValid(evaluateTimeStr)
            }
            return canShowEvaluateDialog!!
        }

        private fun saveEvaluateDialogTime() {
            WdbLog.i("UserEvaluate", "saveEvaluateDialogTime")
            // Setting the flag first blocks later prompts in this process regardless of what the
            // save does.
            canShowEvaluateDialog = false
            FileUtils.saveString(
                    AppUtil.getAppContext(),
                    KEY_USER_EVALUATE_TIME, TimeCacheUtils.Utils.buildTimeValue("1", USER_EVALUATE_DAY_CACHE_TIME)
            )
        }

        fun showEvaluateDialog(activity: Activity?) {
            // On a destroyed, finishing or null activity nothing is shown or recorded.
            if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                // The comparison is written this way because the flag is nullable: null, meaning
                // the check never ran, still allows the dialog.
                if (canShowEvaluateDialog == false) {
                    return
                }
                //保存在这里
                saveEvaluateDialogTime()
                // The exposure is logged before the dialog is built and shown.
                commitExposureEvent()

                CommonDialog.newInstance().setTitleText("给微店打个call吧！")
                        .setBodyText("感谢支持，邀请您给我们一个鼓励的好评～")
                        .setLeftButtonText("下次一定").setCommonButtonText("去好评")
                        .setCommonListener(View.OnClickListener {
                            commitClickEvent(true)
                            goAppMarket()
                        })
                        .setLeftBtnListener(View.OnClickListener {
                            commitClickEvent(false)
                        }).showDialog(activity)
            }
        }

        /**
         * 进入应用市场评论
         */
        fun goAppMarket() {
            // The `!!` throws if no top activity is available.
            MarketLaunchHelper.startMarketEvaluate(getTopActivity()!!)
        }

        fun commitClickEvent(bGoMarget: Boolean) {
            val hashMap: MutableMap<String, Any> = HashMap()
            // "1" records the tap that goes to the market, and "0" records the dismiss button.
            hashMap["followType"] = if (bGoMarget) "1" else "0"
            WDUT.trackClickEvent(
                    "scoringPopup",
                    hashMap
            )
        }


        private fun commitExposureEvent() {
            WDUT.trackExposure(
                    JSONObject(),
                    WDUT.getCurPage(),
                    "scoringPopup"
            )
        }

        fun getTopActivity(): Activity? {
            try {
                val application = Globals.getApplication()
                // This yields null when the application is not a KDApplication. Any exception is
                // printed and also yields null.
                return if (application is KDApplication) {
                    application.topicActivity
                } else null
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }


    }
}
