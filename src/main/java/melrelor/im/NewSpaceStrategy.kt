/*
 * Keeps one process-wide flag for the mixed conversation strategy and compares it with the value
 * recorded on the previous launch. On a switch it rewrites the IM conversation data through
 * IMConversationManager and ImStorage. setMixStrategyEnabled must run before syncStrategy, or the
 * sync does nothing. Callers poll isStrategyChanged and reset it with clearStrategyChanged.
 */
package melrelor.im

import android.content.Context
import com.fenvolin.lib.im.IMConversationManager
import melrelor.imdb.ImStorage

//新空间混合策略
object NewSpaceStrategy {
    private const val prefsName = "im_new_space_strategy"
    private const val mixStrategyKey = "new_space_mix_strategy_enabled"
    private const val lastMixStrategyKey = "last_new_space_mix_strategy_enabled"
    private const val lastUserIdKey = "last_user_id"
    /**
     * This flag makes the first setMixStrategyEnabled call per process win; later calls return
     * early and keep the first value.
     */
    private var configApplied = false
    private var mixStrategyEnabled = false
    private var strategyChanged = false

    fun setMixStrategyEnabled(context: Context, enabled: Boolean) {
        if (configApplied) {
            return
        }
        mixStrategyEnabled = enabled
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(mixStrategyKey, enabled)
            .apply()
        configApplied = true
    }

    /**
     * The in-memory flag is compared with lastMixStrategyKey, and mixStrategyKey is never read
     * here. On a first launch with the strategy on, strategyChanged is set but no data is touched.
     * After that, false then true deletes two conversations, resets the defaults, zeroes the
     * cursor and flags a change. True then false clears the typed conversations and zeroes the
     * cursor without flagging a change.
     */
    fun syncStrategy(context: Context) {
        if (!configApplied) {
            return
        }
        val sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val lastStrategy = sharedPreferences.getBoolean(lastMixStrategyKey, false)
        // contains is checked separately because getBoolean cannot tell a stored false from a
        // missing key.
        val isFirstRun = !sharedPreferences.contains(lastMixStrategyKey)
        val enabledNow = mixStrategyEnabled
        val enabledBefore = lastStrategy
        if (isFirstRun) {
            if (enabledNow) {
                strategyChanged = true
            }
            sharedPreferences.edit()
                .putBoolean(lastMixStrategyKey, mixStrategyEnabled)
                .apply()
            return
        }
        if (enabledNow && !enabledBefore) {
            deleteLegacyConversations()
            refreshConversations()
            loadBubbleGroupCursor()
            strategyChanged = true
        } else if (!enabledNow && enabledBefore) {
            resetConversations()
            loadBubbleGroupCursor()
        }
        sharedPreferences.edit()
            .putBoolean(lastMixStrategyKey, mixStrategyEnabled)
            .apply()
    }

    @JvmStatic
    fun isMixStrategyEnabled(): Boolean {
        if (!configApplied) {
            return false
        }
        return mixStrategyEnabled
    }

    /**
     * Writes only the stored value; the in-memory flag returned by isMixStrategyEnabled keeps its
     * current value.
     */
    fun persistMixStrategy(context: Context, enabled: Boolean) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(mixStrategyKey, enabled)
            .apply()
    }

    private fun deleteLegacyConversations() {
        val legacyIds = listOf(7070000000000000000L, 7090000000000000000L);
        IMConversationManager.deleteConversationList(legacyIds, 0)
    }

    private fun refreshConversations() {
        ImStorage.resetDefaultData()
    }

    private fun resetConversations() {
        ImStorage.removeAllOfType()
    }

    @JvmStatic
    fun isStrategyChanged(): Boolean {
        return strategyChanged
    }

    @JvmStatic
    fun clearStrategyChanged() {
        strategyChanged = false
    }

    @JvmStatic
    fun updateLastUserId(context: Context, userId: Long) {
        if (userId == 0L) {
            return
        }
        val sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val lastUserId = sharedPreferences.getLong(lastUserIdKey, 0L)
        if (lastUserId != 0L && userId != lastUserId) {
            strategyChanged = true
        }
        sharedPreferences.edit().putLong(lastUserIdKey, userId).apply()
    }

    private fun loadBubbleGroupCursor() {
        // Resets the stored bubble-group cursor so that the next load starts over from "0".
        ImStorage.writePref("load_bubble_group_cursor", "0")

    }
}
