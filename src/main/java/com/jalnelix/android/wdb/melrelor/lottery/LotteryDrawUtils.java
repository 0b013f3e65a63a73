/*
 * Checks whether a draw entry carries a usable prize, and copies such a prize from a candidate
 * list onto a target entry with the same liveAwardId. mergeMatchingAward calls isCompleteItem to
 * skip candidates whose item lacks an id, a name or a head image.
 */
package com.jalnelix.android.wdb.melrelor.lottery;

import com.jalnelix.android.wdb.melrelor.bean.result.DrawGoodItem;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawListItem;

import java.util.List;

/**
 * 抽奖相关平台结构数据的最小工具函数。
 */
public final class LotteryDrawUtils {
    private LotteryDrawUtils() {
    }

    /**
     * Returns true only when the entry and its item exist and itemId, itemName and imgHead are
     * each non-null and not whitespace-only.
     */
    public static boolean isCompleteItem(DrawListItem drawListItem) {
        if (drawListItem == null) {
            return false;
        }
        DrawGoodItem item = drawListItem.getItem();
        if (item == null) {
            return false;
        }
        return !isBlank(item.getItemId())
                && !isBlank(item.getItemName())
                && !isBlank(item.getImgHead());
    }

    /**
     * 用候选列表中同 liveAwardId 且商品信息完整的一项回填目标的商品和 awardId。
     */
    public static boolean mergeMatchingAward(DrawListItem target, List<DrawListItem> candidates) {
        // A blank liveAwardId on the target could match nothing, so the merge is refused before
        // any candidate is scanned.
        if (target == null || isBlank(target.getLiveAwardId()) || candidates == null) {
            return false;
        }

        for (DrawListItem candidate : candidates) {
            if (candidate == null || !target.getLiveAwardId().equals(candidate.getLiveAwardId())) {
                continue;
            }
            if (!isCompleteItem(candidate)) {
                continue;
            }

            // The first complete match wins, and later candidates are never looked at.
            target.setItem(candidate.getItem());
            // A non-blank awardId already on the target is kept; only a blank one is filled from
            // the candidate.
            if (isBlank(target.getAwardId())) {
                target.setAwardId(candidate.getAwardId());
            }
            return true;
        }
        return false;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
