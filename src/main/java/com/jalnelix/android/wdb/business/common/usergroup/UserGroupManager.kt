/*
 * Holds process-wide user-group state: a list of per-experiment cache actions, the market reminder
 * badge, the new-device flag and the full server config. initConfig registers the actions and
 * applies the config-center GlobalSwitch. requestUserGroup then fetches the config through Thor,
 * and UserGroupCallback hands the result to syncUserGroupConfig, which fans it out to every action
 * and persists it. The load getters read the first action of a given type, so they return false or
 * 0 until initConfig has run. The jump URL, badge, install flag and full config JSON are saved
 * through FileUtil, so they survive restarts.
 */
package com.jalnelix.android.wdb.business.common.usergroup

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.fenvolin.qualator.buyer.util.FileUtil
import com.fenvolin.qualator.buyer.util.HWMarketChannelHelper
import com.jalnelix.androd.lib.toast.ToastManager
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.business.common.usergroup.action.ClothesPreferCacheAction
import com.jalnelix.android.wdb.business.common.usergroup.action.FlutterMarketCacheAction
import com.jalnelix.android.wdb.business.common.usergroup.action.FreshFloodCacheAction
import com.jalnelix.android.wdb.business.common.usergroup.action.HitLabCacheAction
import com.jalnelix.android.wdb.business.common.usergroup.action.OrderDetailNewStyleCacheAction
import com.jalnelix.android.wdb.business.common.usergroup.action.PaySuccessNewStyleCacheAction
import com.jalnelix.android.wdb.business.common.usergroup.action.SearchFlutterBucketCacheAction
import com.jalnelix.android.wdb.business.common.usergroup.action.UserGroupBaseAction
import com.jalnelix.android.wdb.business.common.usergroup.bean.NewUserGroupConfig
import com.jalnelix.android.wdb.business.common.usergroup.bean.NewUserGroupRequest
import com.jalnelix.android.wdb.business.common.util.FastJsonConverUtil
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.android.wdb.business.tool.FastJsonUtil
import com.qualator.configcenter.ConfigCenter

/**
 * Only wraps the Manager object; callers go through UserGroupManager.Manager.
 */
class UserGroupManager {
    object Manager {

        private const val KEY_NEW_INSTALL = "new_install"
        private const val KEY_Market_Badge = "market_badge"
        private const val KEY_ALL_DATA = "user_group_all_data"

        private const val KEY_GROUP_JUMP_URL = "group_jump_url"
        @Volatile
        private var actionList = arrayListOf<UserGroupBaseAction<*>>()
        /**
         * Result of updateMarketBadge, comparing the server badge with the one saveMarketBadge
         * last wrote; null when no badge applies.
         */
        private var marketRemindBadge: NewUserGroupConfig.MarketRemindBadge? = null
        private var onMarketBadgeUpdateListener: MarketBadgeListener? = null

        /**
         * Null means the persisted flag has not been read yet; isNewInstall fills it on first use.
         */
        private var isNewInstall: Boolean? = null //应该只是首次获取有效
        /**
         * Copied from the last synced config; false until a sync succeeds in this process.
         */
        private var newDevice: Boolean = false

        /**
         * In-memory copy of the full config, lazily restored from KEY_ALL_DATA by getUserConfig.
         */
        private var userConfig: NewUserGroupConfig? = null

        fun requestUserGroup(context: Context) {
            // On a fresh install the stored flag is absent and defaults to true, so the first call
            // only flips it to false and sends no request; later calls fetch.
            if (isNewInstall()) {
                setNewInstallFalse()
                return
            }

            val req = NewUserGroupRequest()
            // Market-channel extras are copied onto the request when present; missing keys leave
            // those request fields unset.
            val buildExtraMaps = HWMarketChannelHelper.buildExtraMaps()
            if (buildExtraMaps?.isNotEmpty() == true) {
                if (buildExtraMaps.containsKey("marketName")) {
                    req.marketName = buildExtraMaps["marketName"]
                }
                if (buildExtraMaps.containsKey("referrer")) {
                    req.referrer = buildExtraMaps["referrer"]
                }
            }
            // The reply arrives later in UserGroupCallback, which calls syncUserGroupConfig on
            // success or clearGroupJumpUrl on failure.
            ThorManager.getInstance().getService(UserGroupConfigApi::class.java)
                .fetchNewUserGroupConfig(req, UserGroupCallback())
        }


        /**
         * Must run before syncUserGroupConfig and the load getters; otherwise the list is empty,
         * syncs update no bucket and getters return their defaults.
         */
        fun initConfig() {
            actionList.add(FlutterMarketCacheAction("user_group_cache_flutter_market1"))
            actionList.add(FreshFloodCacheAction("hot_page_hit_lab_new2"))
            // Kept in a local so this same instance gets GlobalSwitch now and again from the
            // listener on later changes.
            val hitLabCacheAction = HitLabCacheAction("hot_page_hit_lab")
            actionList.add(hitLabCacheAction)
            actionList.add(ClothesPreferCacheAction("user_group_cache_clothes_prefer"))
            actionList.add(OrderDetailNewStyleCacheAction("user_group_cache_order_detail_style_20240618"))
            actionList.add(PaySuccessNewStyleCacheAction("user_group_cache_pay_success_style_20240618")) //支付成功页新样式
            actionList.add(SearchFlutterBucketCacheAction("user_group_cache_search_flutter_20240717")) // 搜索升级flutter类目频道

            // Reads the current UserGroupConfig synchronously so the switch applies at start-up,
            // before any change event.
            val config = ConfigCenter.getInstance()
                .getConfigSync(AppUtil.getAppContext(), "UserGroupConfig", String::class.java)
            syncGlobalConfig(config,hitLabCacheAction)

            ConfigCenter.getInstance().addConfigChangedListener(AppUtil.getAppContext(), "UserGroupConfig", HitLabConfigListener (hitLabCacheAction))
        }

        //同步UserGroupConfig配置中的全局开关
        internal fun syncGlobalConfig(userGroupConfig: String?,hitLabCacheAction: HitLabCacheAction) {
            // Null or empty input leaves the action untouched.
            if (!TextUtils.isEmpty(userGroupConfig)) {
                try {
                    val jsonObject = JSONObject.parseObject(userGroupConfig)
                    val globalSwitch = jsonObject["GlobalSwitch"]
                    // A missing or non-Boolean GlobalSwitch makes this cast throw; the catch
                    // prints it and the action keeps its previous switch.
                    hitLabCacheAction.globalSwitch = globalSwitch as Boolean
                    // Switch off forces the hit-lab bucket to false both in memory and in its
                    // cache, so loadHotPageHitLab then returns false.
                    if(!hitLabCacheAction.globalSwitch){
                        hitLabCacheAction.value = false
                        hitLabCacheAction.saveCacheValue(false)
                        trickDebugUt()
                    }
                    //globalSwitch 用于全局关闭分桶 为false后需要 把本地缓存的分桶数据重置为false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        fun syncUserGroupConfig(result: NewUserGroupConfig) {
            // A null or empty jump URL is stored as an empty string, the same value
            // clearGroupJumpUrl writes.
            val jumpUrl = if (TextUtils.isEmpty(result.jumpUrl)) "" else result.jumpUrl
            saveGroupJumpUrl(jumpUrl)
            updateMarketBadge(result.marketRemindBadge)
            newDevice = result.newDevice
            // Each action pulls and caches its own field from the same config.
            for (item in actionList) {
                item.syncValue(result)
            }
            // Saving the whole config lets getUserConfig restore it after a restart without a new
            // request.
            FileUtil.saveString(AppUtil.getAppContext(), KEY_ALL_DATA, FastJsonUtil.toJson(result))
            // Set before trickDebugUt so the debug report shows this config rather than an older
            // one.
            this.userConfig = result
            trickDebugUt()
        }

        fun getMarketBadge(): NewUserGroupConfig.MarketRemindBadge? {
            return marketRemindBadge
        }

        /**
         * Only one listener is held; setting another replaces it.
         */
        fun setOnMarketBadgeUpdateListener(listener: MarketBadgeListener) {
            onMarketBadgeUpdateListener = listener
        }

        private fun updateMarketBadge(score: NewUserGroupConfig.MarketRemindBadge?) {
            // The stored badge is whatever saveMarketBadge last wrote; an empty string counts as
            // nothing stored.
            val unveiledScoreStr = FileUtil.loadString(AppUtil.getAppContext(), KEY_Market_Badge)
            if (!TextUtils.isEmpty(unveiledScoreStr)) {
                marketRemindBadge = FastJsonUtil.fromJson(unveiledScoreStr, NewUserGroupConfig.MarketRemindBadge::class.java)
                // With both materialIds non-empty, stored "a" and server "a" give null, while
                // stored "a" and server "b" give the server badge. If either badge or id is
                // missing while something is stored, the result is null.
                if (marketRemindBadge != null && score != null && !TextUtils.isEmpty(score.materialId) && !TextUtils.isEmpty(marketRemindBadge!!.materialId)) {
                    if (score.materialId == marketRemindBadge!!.materialId) {
                        marketRemindBadge = null
                        onMarketBadgeUpdateListener?.onUpdate(marketRemindBadge)
                    } else {
                        marketRemindBadge = score
                        onMarketBadgeUpdateListener?.onUpdate(marketRemindBadge)
                    }
                } else {
                    marketRemindBadge = null
                    onMarketBadgeUpdateListener?.onUpdate(marketRemindBadge)
                }
            } else {
                // Nothing stored yet, so the server badge, possibly null, is used as-is; the
                // listener is notified in every branch.
                marketRemindBadge = score
                onMarketBadgeUpdateListener?.onUpdate(marketRemindBadge)
            }
        }

        fun saveMarketBadge() {
            // Saving a badge makes later syncs carrying the same materialId resolve to null;
            // saving none writes an empty string, so the next server badge is taken as-is.
            if (marketRemindBadge != null) {
                val content = FastJsonUtil.toJson(marketRemindBadge)
                FileUtil.saveString(AppUtil.getAppContext(), KEY_Market_Badge, content)
            } else {
                FileUtil.saveString(AppUtil.getAppContext(), KEY_Market_Badge, "")
            }
        }

        fun isNewDevice(): Boolean {
            return newDevice
        }

        fun isNewInstall(): Boolean {
            // Reads the persisted flag once, defaulting to true when never written, then serves
            // the cached value.
            if (isNewInstall == null) {
                isNewInstall = FileUtil.loadBoolean(AppUtil.getAppContext(), KEY_NEW_INSTALL, true)
            }
            return isNewInstall ?: false
        }

        private fun setNewInstallFalse() {
            // Updates memory and disk together so this and later processes skip the fresh-install
            // branch.
            this.isNewInstall = false
            FileUtil.saveBoolean(AppUtil.getAppContext(), KEY_NEW_INSTALL, false)
        }


        private fun saveGroupJumpUrl(jumpUrl: String) {
            FileUtil.saveString(AppUtil.getAppContext(), KEY_GROUP_JUMP_URL, jumpUrl)
        }

        fun loadGroupJumpUrl(): String {
            // Returns what syncUserGroupConfig or clearGroupJumpUrl last wrote.
            return FileUtil.loadString(AppUtil.getAppContext(), KEY_GROUP_JUMP_URL)
        }

        internal fun clearGroupJumpUrl() {
            // Called from UserGroupCallback on failure, so loadGroupJumpUrl then yields an empty
            // string.
            FileUtil.saveString(AppUtil.getAppContext(), KEY_GROUP_JUMP_URL, "")
        }

        fun loadHotPageHitLab(): Boolean {
            // Like the other load getters: the first HitLabCacheAction's cached value, or false
            // when none is registered.
            return actionList.filterIsInstance<HitLabCacheAction>().firstOrNull()?.loadValue() ?: false
        }

        fun loadHotPageHitLabNew2(): Boolean {
            return actionList.filterIsInstance<FreshFloodCacheAction>().firstOrNull()?.loadValue() ?: false
        }

        fun markAddMarketFragment(isAdded: Boolean) {
            // The flag lives on the FlutterMarketCacheAction; nothing is stored when none is
            // registered.
            actionList.filterIsInstance<FlutterMarketCacheAction>().firstOrNull()?.markAddMarketFragment = isAdded
        }

        fun markAddHotPlayFragment(isAdded: Boolean) {

        }

        fun markAddOpenSaleFragment(isAdded: Boolean) {

        }

        fun addedMarketFragment(): Boolean {
            // Reads back the flag set by markAddMarketFragment, false without a
            // FlutterMarketCacheAction.
            return actionList.filterIsInstance<FlutterMarketCacheAction>().firstOrNull()?.markAddMarketFragment ?: false
        }

        fun addedHotPlayFragment(): Boolean {
           return false
        }

        fun addedOpenSaleFragment(): Boolean {
            return false
        }

        fun loadMarketHitLab(): Boolean {
            return actionList.filterIsInstance<FlutterMarketCacheAction>().firstOrNull()?.loadValue() ?: false
        }

        fun loadHotPlayHitLab(): Boolean {
            return false
        }

        fun loadOpenSaleHitLab(): Boolean {
            return false
        }

        fun loadClothesPreferHitLab(): Boolean {
            return actionList.filterIsInstance<ClothesPreferCacheAction>().firstOrNull()?.loadValue() ?: false
        }

        fun loadOrderDetailNewStyle(): Int {
            // Returns an Int rather than a Boolean; 0 when no such action is registered.
            return actionList.filterIsInstance<OrderDetailNewStyleCacheAction>().firstOrNull()?.loadValue() ?: 0
        }

        /**
         * 支付成功页全新样式
         */
        fun loadPaySuccessNewStyle(): Boolean {
            return actionList.filterIsInstance<PaySuccessNewStyleCacheAction>().firstOrNull()?.loadValue() ?: false
        }
        /**
         * 搜索flutter分桶
         */
        fun loadSearchFlutter(): Boolean {
            return actionList.filterIsInstance<SearchFlutterBucketCacheAction>().firstOrNull()?.loadValue() ?: false
        }
        /**
         * 搜索话题详情页 服务端分桶
         */
        fun loadSearchTopicDetailBucket(): Boolean {
            // Read from the full config rather than a cache action, so before any sync it comes
            // from the persisted JSON.
            return getUserConfig()?.searchTopicDetailBucket ?: false
        }

        fun getUserConfig() : NewUserGroupConfig? {
            // If nothing was saved, userConfig stays null and the file is read again on the next
            // call.
            if (userConfig == null) {
                val localJsonData = FileUtil.loadString(AppUtil.getAppContext(), KEY_ALL_DATA)
                if (!TextUtils.isEmpty(localJsonData)) {
                    userConfig = FastJsonUtil.fromJson<NewUserGroupConfig>(localJsonData, NewUserGroupConfig::class.java)
                }
            }
            return userConfig
        }

        fun getUserConfigMap() : MutableMap<String, Any>? {
            // Map form of getUserConfig, built by FastJsonConverUtil.
            return FastJsonConverUtil.objectToMap(getUserConfig())
        }

        private fun trickDebugUt(){
            // Debug builds only: the current config is serialised, sent as an exposure event named
            // UserGroupConfig and shown in a toast.
            if(BPluginDebugUtil.isDebug()){
                val configMap = org.json.JSONObject(FastJsonUtil.toJson(getUserConfig()))
                WDUT.trackExposure(configMap, WDUT.getCurPage(), "UserGroupConfig")
                ToastManager.appDefaultToast(AppUtil.getAppContext(),"仅测试："+configMap.toString())
            }
        }
    }
}
