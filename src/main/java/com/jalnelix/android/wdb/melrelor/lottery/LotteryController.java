package com.jalnelix.android.wdb.melrelor.lottery;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelix.android.wdb.melrelor.bean.result.DrawConditions;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawGoodItem;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Lottery state orchestrator.
 */
public final class LotteryController {
    private static final int MODE_FIRST = 1;
    private static final int MODE_SECOND = 2;
    private static final int MODE_THIRD = 3;

    private final ServerTimeSource clock;
    private int status = -100;
    private long awardTimeMillis;

    private boolean enabled = true;
    private int entrySeq;
    private boolean pendingAction;
    private int actionSeq;
    private String refreshActivityId;

    private boolean sessionActive = true;
    private boolean tickPending;
    private boolean tickShown;
    private boolean endNotified;
    private boolean destroyed;

    private LotteryResultState resultState = LotteryResultState.hidden();
    private final Set<String> seenResultKeys = new HashSet<>();

    private String statusText = "";
    private final Set<String> pendingIds = new HashSet<>();
    private final Set<String> eligibleIds = new HashSet<>();
    private String activityId;
    private String liveAwardId;
    private String rejectReason = "";
    private boolean newlyEligible;

    private LotteryDialogState dialogState;

    public LotteryController(@NonNull ServerTimeSource clock) {
        if (clock == null) {
            throw new IllegalArgumentException("clock == null");
        }
        this.clock = clock;
    }

    public LotteryEntryState updateStatus(int status, long awardTimeMillis) {
        if (destroyed) {
            return buildEntryState();
        }
        boolean statusChanged = this.status != status || this.awardTimeMillis != awardTimeMillis;
        this.status = status;
        this.awardTimeMillis = awardTimeMillis;
        this.tickPending = false;
        this.tickShown = false;
        if (statusChanged) {
            endNotified = false;
        }
        if (LotteryStatusChecker.isActiveStatus(this.status)) {
            statusText = "";
        } else {
            statusText = statusToText(this.status);
            resetState();
        }
        return buildEntryState();
    }

    public LotteryEntryState updateByCode(int code, long awardTimeMillis) {
        int mappedStatus;
        if (code == MODE_FIRST) {
            mappedStatus = 100;
        } else if (code == MODE_SECOND) {
            mappedStatus = 300;
        } else {
            mappedStatus = -100;
        }
        return updateStatus(mappedStatus, awardTimeMillis);
    }

    public String getStatusText() {
        return statusText;
    }

    public boolean isEntryVisible() {
        return !destroyed && enabled && sessionActive && !tickPending
                && LotteryStatusChecker.isActiveStatus(status);
    }

    public LotteryEntryState refreshEntry() {
        this.tickPending = false;
        this.tickShown = false;
        return buildEntryState();
    }

    public int nextRequestId() {
        entrySeq++;
        return entrySeq;
    }

    public boolean isCurrentRequest(int requestId) {
        return !destroyed && requestId == entrySeq;
    }

    public void bumpRequestId() {
        entrySeq++;
    }

    public LotteryEntryState updateForActivity(@Nullable String activityId, int code, long awardTimeMillis) {
        return updateWithIds(null, activityId, code, awardTimeMillis, null);
    }

    public LotteryEntryState updateWithIds(@Nullable String liveId, @Nullable String activityId,
                                           int code, long awardTimeMillis, @Nullable String currentId) {
        if (code == MODE_FIRST) {
            if (!isBlank(activityId)) {
                boolean activityChanged = !isBlank(this.activityId) && !this.activityId.equals(activityId);
                boolean dialogActivityChanged = dialogState != null
                        && !activityId.equals(dialogState.getActivityId());
                if (activityChanged || dialogActivityChanged) {
                    resetState();
                }
                this.activityId = activityId;
                if (!isBlank(liveId) && (isBlank(liveAwardId) || liveId.equals(currentId))) {
                    liveAwardId = liveId;
                }
            }
            return updateByCode(code, awardTimeMillis);
        }
        if (!isBlank(this.activityId) && !isBlank(activityId) && !this.activityId.equals(activityId)) {
            return buildEntryState();
        }
        if (!isBlank(liveId) && !isBlank(currentId) && !liveId.equals(currentId)) {
            return buildEntryState();
        }
        this.activityId = null;
        liveAwardId = null;
        return updateByCode(code, awardTimeMillis);
    }

    public String getActivityId() {
        return activityId;
    }

    public String getSelectedActivityId() {
        return activityId;
    }

    @NonNull
    public LotteryResultState recordResult(@Nullable String awardId, @Nullable String liveId,
                                           @Nullable String activityId, int status,
                                           @Nullable String userItemId,
                                           @Nullable String itemName,
                                           @Nullable String buyUrl,
                                           boolean userNotifyFlag,
                                           boolean providerAvailable,
                                           boolean userIdBlank,
                                           boolean nonAndroidClient) {
        if (destroyed || userNotifyFlag || !providerAvailable || userIdBlank || nonAndroidClient
                || isBlank(activityId)) {
            return LotteryResultState.hidden();
        }
        if (status != 0 && status != 1) {
            return LotteryResultState.hidden();
        }
        if (!isBlank(awardId) && !isBlank(liveId) && !awardId.equals(liveId)) {
            return LotteryResultState.hidden();
        }
        if (status == MODE_FIRST && (isBlank(userItemId) || isBlank(itemName) || isBlank(buyUrl))) {
            return LotteryResultState.hidden();
        }
        String identity = awardId;
        if (!isBlank(liveId)) {
            identity = liveId;
        }
        String key = "" + identity + '\u0000' + activityId + '\u0000' + status;
        if (!seenResultKeys.add(key)) {
            return LotteryResultState.hidden();
        }
        clearForActivity(activityId);
        resultState = status == MODE_FIRST
                ? LotteryResultState.winning(identity, activityId, userItemId, itemName,
                        buyUrl)
                : LotteryResultState.losing(identity, activityId);
        return resultState;
    }

    public LotteryEntryState onSessionChanged(@Nullable LiveSession liveSession) {
        boolean active = liveSession != null && liveSession.isActive();
        boolean resumed = active && !sessionActive;
        sessionActive = active;
        if (!active) {
            bumpRequestId();
            this.tickPending = false;
            this.tickShown = false;
            resetState();
        } else if (resumed) {
            this.tickPending = true;
            this.tickShown = false;
        }
        return buildEntryState();
    }

    @NonNull
    public LotteryActivitySelection selectActivity(@Nullable List<DrawListItem> items) {
        String first = null;
        int count = 0;
        if (items != null) {
            boolean found = false;
            for (DrawListItem item : items) {
                if (item != null && LotteryStatusChecker.isActiveStatus(item.getStatus())) {
                    count++;
                    if (!found) {
                        first = item.getLiveAwardId();
                        found = true;
                    }
                }
            }
        }
        return new LotteryActivitySelection(first, count);
    }

    @NonNull
    public LotteryDialogState applyDrawItem(@Nullable DrawListItem item) {
        newlyEligible = false;
        rejectReason = "";
        String previousActivityId = dialogState == null ? null : dialogState.getActivityId();
        if (item == null || !LotteryStatusChecker.isActiveStatus(item.getStatus())) {
            return rejectWith("activity_unavailable", item);
        }
        if (isBlank(item.getLiveAwardId())) {
            return rejectWith("missing_activity_id", item);
        }
        DrawGoodItem dto = item.getItem();
        if (dto == null || isBlank(dto.getItemId()) || isBlank(dto.getItemName())
                || isBlank(dto.getImgHead())) {
            return rejectWith("missing_prize", item);
        }
        ConditionResult conditionResult = checkConditions(item.getConditions());
        if (!conditionResult.reason.isEmpty()) {
            return rejectWith(conditionResult.reason, item);
        }
        if (hasInvalidStatus(item)) {
            return rejectWith("invalid_participation_state", item);
        }
        boolean appliedComplete = item.getSatisfyStatus() == 1;
        if (conditionResult.hasConditions && conditionResult.allSatisfied != appliedComplete) {
            return rejectWith("inconsistent_eligibility", item);
        }
        if (previousActivityId != null && !previousActivityId.equals(item.getLiveAwardId())) {
            pendingAction = false;
            refreshActivityId = null;
            actionSeq++;
        }
        if (pendingAction) {
            pendingAction = false;
            actionSeq++;
        }
        status = item.getStatus();
        awardTimeMillis = item.getAwardTime();
        List<LotteryConditionState> states = buildConditions(item.getConditions());
        boolean eligible = item.getApplyStatus() == 1
                && (!conditionResult.hasConditions || item.getSatisfyStatus() == 1);
        if (!eligible) {
            pendingIds.add(item.getLiveAwardId());
        } else if (pendingIds.contains(item.getLiveAwardId())
                && eligibleIds.add(item.getLiveAwardId())) {
            newlyEligible = true;
        }
        LotteryActionRequest.Type actionType = resolveActionType(states, eligible);
        String passphrase = findPassphrase(states, actionType);
        String participationHint = describeStatus(actionType, eligible, states.isEmpty());
        dialogState = new LotteryDialogState(true, item.getLiveAwardId(),
                dto != null ? dto.getItemId() : null, dto == null ? "" : dto.getImgHead(),
                dto != null ? dto.getItemName() : "", "\u5956\u54c1\u6570\u91cf "
                + item.getAwardAmt() + " \u4e2a", item.getAwardTime(), "00", "00",
                states, "", participationHint, actionType != LotteryActionRequest.Type.NONE,
                false, eligible, actionType, passphrase);
        return buildDialogState();
    }

    public boolean consumeNewlyEligible() {
        boolean value = newlyEligible;
        newlyEligible = false;
        return value;
    }

    @Nullable
    public String getRejectReason() {
        return rejectReason;
    }

    private LotteryDialogState rejectWith(String reason, @Nullable DrawListItem item) {
        rejectReason = reason;
        dialogState = null;
        return LotteryDialogState.hidden();
    }

    private static final class ConditionResult {
        private final String reason;
        private final boolean hasConditions;
        private final boolean allSatisfied;

        private ConditionResult(String reason, boolean hasConditions, boolean allSatisfied) {
            this.reason = reason;
            this.hasConditions = hasConditions;
            this.allSatisfied = allSatisfied;
        }

        private static ConditionResult ofFlags(boolean hasConditions, boolean allSatisfied) {
            return new ConditionResult("", hasConditions, allSatisfied);
        }

        private static ConditionResult ofReason(String reason) {
            return new ConditionResult(reason, false, false);
        }
    }

    @NonNull
    public LotteryDialogState buildDialogState() {
        if (destroyed || !LotteryStatusChecker.isActiveStatus(status) || dialogState == null
                || !clock.isSynced()) {
            return LotteryDialogState.hidden();
        }
        long remainingSeconds = Math.max(0L,
                (dialogState.getAwardTimeMillis() - clock.getTime()) / 1000L);
        String minute = String.format(Locale.US, "%02d", remainingSeconds / 60L);
        String second = String.format(Locale.US, "%02d", remainingSeconds % 60L);
        return new LotteryDialogState(true, dialogState.getActivityId(),
                dialogState.getItemId(), dialogState.getPrizeImageUrl(), dialogState.getPrizeName(),
                dialogState.getPrizeQuantityText(), dialogState.getAwardTimeMillis(), minute,
                second, dialogState.getConditions(), dialogState.getParticipationHintText(),
                dialogState.getPrimaryActionText(), dialogState.isPrimaryActionEnabled(),
                dialogState.isPrimaryActionLoading(), dialogState.isEligible(),
                dialogState.getPrimaryActionType(), dialogState.getPrimaryActionValue());
    }

    @NonNull
    public LotteryActionRequest requestPrimaryAction(boolean loggedIn) {
        if (destroyed || pendingAction || dialogState == null || !dialogState.isVisible()
                || dialogState.isEligible() || dialogState.getPrimaryActionType()
                == LotteryActionRequest.Type.NONE) {
            return LotteryActionRequest.none();
        }
        if (!loggedIn) {
            refreshActivityId = dialogState.getActivityId();
            return new LotteryActionRequest(LotteryActionRequest.Type.LOGIN, refreshActivityId,
                    ++actionSeq);
        }
        if (dialogState.getPrimaryActionType() == LotteryActionRequest.Type.OPEN_PASSPHRASE) {
            return new LotteryActionRequest(LotteryActionRequest.Type.OPEN_PASSPHRASE,
                    dialogState.getActivityId(), ++actionSeq, dialogState.getPrimaryActionValue());
        }
        pendingAction = true;
        int seq = ++actionSeq;
        dialogState = dialogState.withPrimaryAction(false, true);
        return new LotteryActionRequest(dialogState.getPrimaryActionType(), dialogState.getActivityId(), seq);
    }

    @NonNull
    public LotteryActionRequest requestRefresh() {
        if (destroyed || refreshActivityId == null || dialogState == null
                || !refreshActivityId.equals(dialogState.getActivityId())) {
            refreshActivityId = null;
            return LotteryActionRequest.none();
        }
        String activityId = refreshActivityId;
        refreshActivityId = null;
        return new LotteryActionRequest(LotteryActionRequest.Type.REFRESH, activityId, ++actionSeq);
    }

    @NonNull
    public LotteryActionRequest submitPassphrase(@Nullable String activityId,
                                                 @Nullable String passphraseInput) {
        if (destroyed || pendingAction || dialogState == null || !dialogState.isVisible()
                || dialogState.getPrimaryActionType() != LotteryActionRequest.Type.OPEN_PASSPHRASE
                || !dialogState.getActivityId().equals(activityId)) {
            return LotteryActionRequest.none();
        }
        String expected = trimToNull(dialogState.getPrimaryActionValue());
        String actual = trimToNull(passphraseInput);
        if (expected != null && expected.equals(actual)) {
            pendingAction = true;
            int seq = ++actionSeq;
            dialogState = dialogState.withPrimaryAction(false, true);
            return new LotteryActionRequest(LotteryActionRequest.Type.SEND_PASSPHRASE,
                    activityId, seq, actual);
        }
        return LotteryActionRequest.none();
    }

    @NonNull
    public LotteryActionRequest confirmAction(@Nullable String activityId, int actionSeq,
                                              int ignoredMode) {
        if (ignoredMode < 0 || ignoredMode > 4) {
            return LotteryActionRequest.none();
        }
        return handleActionResult(activityId, actionSeq, Boolean.TRUE);
    }

    public boolean isPendingAction(@Nullable String activityId, int actionSeq, @Nullable LotteryActionRequest.Type actionType) {
        return !destroyed && pendingAction && actionSeq == this.actionSeq
                && actionType != null && dialogState != null
                && activityId != null && activityId.equals(dialogState.getActivityId())
                && actionType == dialogState.getPrimaryActionType();
    }

    @NonNull
    public LotteryActionRequest requestShareRefresh(@Nullable String activityId) {
        if (destroyed || dialogState == null || isBlank(activityId)
                || !activityId.equals(dialogState.getActivityId())
                || dialogState.getPrimaryActionType() != LotteryActionRequest.Type.OPEN_SHARE) {
            return LotteryActionRequest.none();
        }
        return new LotteryActionRequest(LotteryActionRequest.Type.REFRESH, activityId, ++actionSeq);
    }

    @NonNull
    public LotteryActionRequest handleActionResult(@Nullable String activityId, int actionSeq, @Nullable Boolean success) {
        if (destroyed || !pendingAction || actionSeq != this.actionSeq || dialogState == null
                || !dialogState.getActivityId().equals(activityId)) {
            return LotteryActionRequest.none();
        }
        if (!Boolean.TRUE.equals(success)) {
            pendingAction = false;
            dialogState = dialogState.withPrimaryAction(!dialogState.isEligible(), false);
            return LotteryActionRequest.handledNone();
        }
        if (dialogState.getPrimaryActionType() == LotteryActionRequest.Type.FOLLOW) {
            dialogState = dialogState.withPrimaryActionFeedback("参与成功，请留在直播间等待开奖");
        } else if (dialogState.getPrimaryActionType() == LotteryActionRequest.Type.JOIN
                && dialogState.getConditions().isEmpty()) {
            dialogState = dialogState.withPrimaryActionFeedback("参与成功，请等待开奖");
        }
        return new LotteryActionRequest(LotteryActionRequest.Type.REFRESH, activityId, ++this.actionSeq);
    }

    public void resetState() {
        pendingAction = false;
        refreshActivityId = null;
        ++actionSeq;
        dialogState = null;
    }

    @NonNull
    public LotteryResultState getResultState() {
        return destroyed ? LotteryResultState.hidden() : resultState;
    }

    public void clearResult() {
        resultState = LotteryResultState.hidden();
    }

    @NonNull
    public String consumeClaimLink(@Nullable String activityId) {
        if (!resultState.isVisible() || !resultState.isWinning()
                || isBlank(activityId) || !activityId.equals(resultState.getActivityId())) {
            return "";
        }
        String claimLink = resultState.getClaimLink();
        clearResult();
        return claimLink;
    }

    @NonNull
    public LotteryResultState setResultState(@Nullable LotteryResultState nextState) {
        if (destroyed || nextState == null || !nextState.isVisible()
                || isBlank(nextState.getActivityId())) {
            return LotteryResultState.hidden();
        }
        seenResultKeys.add(nextState.getLiveId() + '\u0000' + nextState.getActivityId()
                + '\u0000' + (nextState.isWinning() ? 1 : 0));
        resultState = nextState;
        return nextState;
    }

    public boolean dismissActivity(@Nullable String activityId) {
        return clearForActivity(activityId);
    }

    private boolean clearForActivity(@Nullable String activityId) {
        if (dialogState == null || isBlank(activityId)
                || !activityId.equals(dialogState.getActivityId())) {
            return false;
        }
        resetState();
        return true;
    }

    @NonNull
    public LotteryDialogState updateDialogState(@Nullable LotteryDialogState nextState) {
        if (destroyed || nextState == null || !nextState.isVisible()
                || isBlank(nextState.getActivityId())) {
            return LotteryDialogState.hidden();
        }
        pendingAction = false;
        refreshActivityId = null;
        ++actionSeq;
        status = 100;
        awardTimeMillis = nextState.getAwardTimeMillis();
        dialogState = nextState.withPrimaryAction(!nextState.isEligible()
                && nextState.getPrimaryActionType() != LotteryActionRequest.Type.NONE,
                false);
        if (nextState.isEligible()) {
            eligibleIds.add(nextState.getActivityId());
        }
        return buildDialogState();
    }

    public boolean cancelPendingAction(@Nullable String activityId) {
        if (!pendingAction || dialogState == null
                || !dialogState.getActivityId().equals(activityId)) {
            return false;
        }
        revertPrimaryAction();
        return true;
    }

    private void revertPrimaryAction() {
        pendingAction = false;
        ++actionSeq;
        if (dialogState != null) {
            dialogState = dialogState.withPrimaryAction(!dialogState.isEligible(), false);
        }
    }

    @NonNull
    private List<LotteryConditionState> buildConditions(@Nullable List<DrawConditions> rawConditions) {
        if (rawConditions == null || rawConditions.isEmpty()) {
            return Collections.emptyList();
        }
        List<DrawConditions> validConditions = new ArrayList<>(rawConditions.size());
        for (DrawConditions condition : rawConditions) {
            if (condition != null && !Integer.valueOf(0).equals(condition.getStatus())) {
                validConditions.add(condition);
            }
        }
        Collections.sort(validConditions, new Comparator<DrawConditions>() {
            @Override
            public int compare(DrawConditions previous, DrawConditions next) {
                return Integer.compare(toStatusIndex(previous.getConditionType()),
                        toStatusIndex(next.getConditionType()));
            }
        });
        List<LotteryConditionState> models = new ArrayList<>(validConditions.size());
        for (DrawConditions condition : validConditions) {
            boolean satisfied = condition.getSatisfyStatus() == 1;
            String text;
            if (condition.getConditionType() == 1) {
                text = "参与条件：关注店铺";
            } else if (condition.getConditionType() == 2) {
                text = "参与条件：邀请" + condition.getRealConditionAmt() + "/"
                        + condition.getConditionAmt() + "人进直播";
            } else if (condition.getConditionType() == 3) {
                String passphrase = condition.getConditionContent() == null ? "" : condition.getConditionContent();
                text = "参与条件：评论“" + passphrase + "”";
            } else {
                text = "参与条件：暂不支持的参与条件";
            }
            String status = satisfied ? "已达成" : "未达成";
            LotteryConditionState state = new LotteryConditionState(
                    condition.getConditionType(), condition.getConditionContent(), text, status,
                    satisfied, condition.getRealConditionAmt(), condition.getConditionAmt());
            models.add(state);
        }
        return models;
    }

    @NonNull
    private ConditionResult checkConditions(@Nullable List<DrawConditions> conditions) {
        if (conditions == null) {
            return ConditionResult.ofFlags(false, false);
        }
        boolean[] seen = new boolean[4];
        boolean hasActive = false;
        boolean all = true;
        for (int index = 0; index < conditions.size(); index++) {
            DrawConditions condition = conditions.get(index);
            if (condition == null || condition.getStatus() == null
                    || (condition.getStatus() != 0 && condition.getStatus() != 1)) {
                return invalidCondition("invalid_condition_status", index, condition);
            }
            if (condition.getStatus() == 0) {
                continue;
            }
            int type = condition.getConditionType();
            if (type != 1 && type != 3 && type != 2) {
                return invalidCondition("unknown_condition_type", index, condition);
            }
            if (seen[type]) {
                return invalidCondition("duplicate_condition_type", index, condition);
            }
            seen[type] = true;
            if (condition.getSatisfyStatus() != 0 && condition.getSatisfyStatus() != 1) {
                return invalidCondition("invalid_condition_completion", index, condition);
            }
            all &= condition.getSatisfyStatus() == 1;
            if (type == MODE_THIRD) {
                String content = trimToNull(condition.getConditionContent());
                if (content == null
                        || content.codePointCount(0, content.length()) > 15) {
                    return invalidCondition("invalid_passphrase_condition", index, condition);
                }
            } else if (condition.getConditionContent() != null) {
                return invalidCondition("invalid_condition_fields", index, condition);
            } else if (type == MODE_SECOND) {
                int current = condition.getRealConditionAmt();
                int required = condition.getConditionAmt();
                if (required <= 0
                        || current < 0 || (current >= required) != (condition.getSatisfyStatus() == 1)) {
                    return invalidCondition("invalid_invitation_condition", index, condition);
                }
            }
            hasActive = true;
        }
        return ConditionResult.ofFlags(hasActive, hasActive && all);
    }

    private ConditionResult invalidCondition(String reason, int index, @Nullable DrawConditions condition) {
        return ConditionResult.ofReason(reason);
    }

    private boolean hasInvalidStatus(@NonNull DrawListItem item) {
        int applyStatus = item.getApplyStatus();
        int satisfyStatus = item.getSatisfyStatus();
        return (applyStatus != 0 && applyStatus != 1)
                || (satisfyStatus != 0 && satisfyStatus != 1);
    }

    @Nullable
    private String trimToNull(@Nullable String rawValue) {
        if (rawValue == null) {
            return null;
        }
        String trimmed = rawValue.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    @NonNull
    private LotteryActionRequest.Type resolveActionType(@NonNull List<LotteryConditionState> states, boolean eligible) {
        if (eligible) {
            return LotteryActionRequest.Type.NONE;
        }
        if (states.isEmpty()) {
            return LotteryActionRequest.Type.JOIN;
        }
        for (LotteryConditionState state : states) {
            if (!state.isSatisfied()) {
                if (state.getConditionType() == 1) {
                    return LotteryActionRequest.Type.FOLLOW;
                }
                if (state.getConditionType() == MODE_THIRD) {
                    return LotteryActionRequest.Type.OPEN_PASSPHRASE;
                }
                if (state.getConditionType() == MODE_SECOND) {
                    return LotteryActionRequest.Type.OPEN_SHARE;
                }
                return LotteryActionRequest.Type.NONE;
            }
        }
        return LotteryActionRequest.Type.JOIN;
    }

    @Nullable
    private String findPassphrase(@NonNull List<LotteryConditionState> states, @NonNull LotteryActionRequest.Type type) {
        if (type != LotteryActionRequest.Type.OPEN_PASSPHRASE) {
            return null;
        }
        for (LotteryConditionState state : states) {
            if (!state.isSatisfied()) {
                return state.getConditionContent();
            }
        }
        return null;
    }

    @NonNull
    private String describeStatus(@NonNull LotteryActionRequest.Type type, boolean eligible,
                                  boolean conditionsEmpty) {
        if (eligible) {
            return conditionsEmpty ? "参与成功，请等待开奖" : "参与成功，请留在直播间等待开奖";
        }
        if (type == LotteryActionRequest.Type.FOLLOW) {
            return "关注店铺参与抽奖";
        }
        if (type == LotteryActionRequest.Type.JOIN) {
            return "参与抽奖";
        }
        if (type == LotteryActionRequest.Type.OPEN_PASSPHRASE) {
            return "发送评论参与抽奖";
        }
        if (type == LotteryActionRequest.Type.OPEN_SHARE) {
            return "邀请好友并参与抽奖";
        }
        return "当前版本暂不支持该抽奖";
    }

    private boolean isBlank(@Nullable String value) {
        return value == null || value.trim().isEmpty();
    }

    @NonNull
    public LotteryEntryState getEntryState() {
        return buildEntryState();
    }

    @NonNull
    public LotteryEntryState enableEntry() {
        enabled = true;
        return buildEntryState();
    }

    @NonNull
    public LotteryEntryState disableEntry() {
        enabled = false;
        bumpRequestId();
        sessionActive = false;
        tickPending = false;
        tickShown = false;
        resetState();
        return buildEntryState();
    }

    @NonNull
    public LotteryEntryState destroy() {
        enabled = false;
        destroyed = true;
        bumpRequestId();
        pendingAction = false;
        refreshActivityId = null;
        ++actionSeq;
        resultState = LotteryResultState.hidden();
        return buildEntryState();
    }

    @NonNull
    private LotteryEntryState buildEntryState() {
        if (destroyed || !enabled || !sessionActive || !LotteryStatusChecker.isActiveStatus(status)) {
            return new LotteryEntryState(false, "", false, false);
        }

        if (tickPending) {
            boolean shouldTrackOnce = enabled && !tickShown;
            tickShown |= shouldTrackOnce;
            return new LotteryEntryState(false, "", false, shouldTrackOnce);
        }

        if (!clock.isSynced()) {
            return LotteryEntryState.hidden();
        }

        long now = clock.getTime();
        long leftMillis = awardTimeMillis - now;
        if (leftMillis <= 0) {
            boolean shouldTrackOnce = enabled && !endNotified;
            endNotified |= shouldTrackOnce;
            return new LotteryEntryState(true, "00:00\u540E\u5F00\u5956", false, shouldTrackOnce);
        }

        long leftSeconds = leftMillis / 1000L;
        String text;
        if (leftSeconds >= 3600) {
            text = (leftSeconds / 3600L) + "\u5C0F\u65F6\u540E\u5F00\u5956";
        } else {
            long minutes = leftSeconds / 60L;
            long seconds = leftSeconds % 60L;
            text = String.format(Locale.US, "%02d:%02d\u540E\u5F00\u5956", minutes, seconds);
        }

        return new LotteryEntryState(true, text, enabled, false);
    }

    private int toStatusIndex(int modeCode) {
        if (modeCode == MODE_FIRST) {
            return 0;
        }
        if (modeCode == MODE_THIRD) {
            return 1;
        }
        if (modeCode == MODE_SECOND) {
            return 2;
        }
        return 3;
    }

    @NonNull
    private String statusToText(int status) {
        if (status == -100) {
            return "\u62BD\u5956\u5DF2\u7ED3\u675F";
        }
        if (status == 300) {
            return "\u62BD\u5956\u5DF2\u5F00\u5956";
        }
        if (status == 400) {
            return "\u62BD\u5956\u5DF2\u53D6\u6D88";
        }
        if (status == 500) {
            return "\u62BD\u5956\u5F02\u5E38\uFF0C\u8BF7\u7A0D\u540E\u91CD\u8BD5";
        }
        return "\u62BD\u5956\u6682\u4E0D\u53EF\u7528";
    }
}
