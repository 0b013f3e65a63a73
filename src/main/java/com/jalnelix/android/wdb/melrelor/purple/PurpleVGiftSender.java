/*
 * Gates and tracks gift sends for one sender, using a local copy of a GiftSnapshot's gift list and
 * member flag. prepareSend applies the gift, login, membership, unconfirmed and remaining-count
 * rules and reserves a send. completeSend releases the reservation and records success, failure or
 * an unconfirmed outcome. send chains both through GiftLookup when a result is available at once.
 * Updated remaining counts can then be merged back into a snapshot.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PurpleVGiftSender {

    private final GiftLookup sendService;
    private final boolean loggedIn;
    private final boolean isVip;
    private final String senderId;
    private final List<PurpleVGift> gifts = new ArrayList<>();
    private final List<EchoEntry> sentRecords = new ArrayList<>();
    /**
     * Filled by prepareSend and emptied by completeSend; because prepareSend refuses while this is
     * non-empty, at most one send is in flight across all gifts.
     */
    private final Set<String> sendingIds = new HashSet<>();
    /**
     * Ids whose last send got no result or a non-zero code; each blocks further sends of that gift
     * until clearUnconfirmed.
     */
    private final Set<String> unconfirmedIds = new HashSet<>();

    public PurpleVGiftSender(GiftSnapshot giftSnapshot, GiftLookup sendService,
                             boolean loggedIn, String senderId) {
        this.sendService = sendService;
        this.loggedIn = loggedIn;
        // A null snapshot leaves the sender a non-member with no gifts, so every send then returns
        // FAILED from the gift lookup.
        this.isVip = giftSnapshot != null && giftSnapshot.isMember();
        this.senderId = senderId == null ? "" : senderId;
        if (giftSnapshot != null) {
            gifts.addAll(giftSnapshot.getGifts());
        }
    }

    public PurpleVGiftSendResult send(String giftId) {
        PurpleVGiftSendResult prepareResult = prepareSend(giftId);
        if (prepareResult.getAction() != PurpleVGiftSendResult.Action.SENDING) {
            return prepareResult;
        }

        // With no service or a null lookup, the gift stays reserved and SENDING is returned. The
        // caller must later call completeSend with that id, otherwise every other send gets
        // ALREADY_SENDING.
        GiftSendResult sendServiceResult = sendService == null ? null : sendService.lookup(giftId);
        if (sendServiceResult == null) {
            return PurpleVGiftSendResult.of(
                    PurpleVGiftSendResult.Action.SENDING,
                    "发送中");
        }
        return completeSend(giftId, sendServiceResult);
    }

    public boolean hasSendService() {
        return sendService != null;
    }

    public PurpleVGiftSendResult prepareSend(String giftId) {
        // Rules apply in a fixed order and the first failing one decides: a non-member sending an
        // unconfirmed type 2 gift gets OPEN_MEMBERSHIP, not RESULT_UNCONFIRMED.
        PurpleVGift gift = findGift(giftId);
        if (gift == null) {
            return PurpleVGiftSendResult.of(
                    PurpleVGiftSendResult.Action.FAILED,
                    "礼物不存在");
        }
        if (!loggedIn) {
            return PurpleVGiftSendResult.of(
                    PurpleVGiftSendResult.Action.LOGIN_REQUIRED,
                    "");
        }
        if ((gift.getGiftType() == 2 || gift.getGiftType() == 4) && !isVip) {
            return PurpleVGiftSendResult.of(
                    PurpleVGiftSendResult.Action.OPEN_MEMBERSHIP,
                    "");
        }
        if (unconfirmedIds.contains(giftId)) {
            return PurpleVGiftSendResult.of(
                    PurpleVGiftSendResult.Action.RESULT_UNCONFIRMED,
                    "网络异常，赠送结果暂未确认");
        }
        // A type 2 gift with no remaining count is disabled unless its isVElectricFallback flag is
        // set.
        if (gift.getGiftType() == 2
                && gift.getUserRemainCount() <= 0
                && !gift.isVElectricFallback()) {
            return PurpleVGiftSendResult.of(
                    PurpleVGiftSendResult.Action.DISABLED,
                    PurpleVGiftUtils.orDefaultText(""));
        }
        // Any reserved id blocks: while gift A is sending, preparing gift B returns
        // ALREADY_SENDING.
        if (!sendingIds.isEmpty()) {
            return PurpleVGiftSendResult.of(
                    PurpleVGiftSendResult.Action.ALREADY_SENDING,
                    "发送中");
        }
        sendingIds.add(giftId);
        return PurpleVGiftSendResult.of(
                PurpleVGiftSendResult.Action.SENDING,
                "发送中");
    }

    public PurpleVGiftSendResult completeSend(String giftId, GiftSendResult sendServiceResult) {
        // Released before anything else, so every outcome, including a null result, frees the send
        // for the next gift.
        sendingIds.remove(giftId);
        if (sendServiceResult != null && sendServiceResult.isSuccess()) {
            PurpleVGift gift = findGift(giftId);
            if (gift == null) {
                return PurpleVGiftSendResult.of(
                        PurpleVGiftSendResult.Action.FAILED,
                        "礼物不存在");
            }
            // The server-reported count replaces the local one before the record, stamped with the
            // current wall-clock time, is added.
            updateLocalRemainCount(giftId, sendServiceResult.getRemainCount());
            sentRecords.add(new EchoEntry(
                    giftId,
                    gift.getGiftName(),
                    senderId,
                    System.currentTimeMillis()));
            return PurpleVGiftSendResult.success(sendServiceResult.getMessage());
        }
        // Only a non-success with code 0 is a definite failure: code 0 gives FAILED with the
        // server message, while code 1 or a null result gives RESULT_UNCONFIRMED.
        if (sendServiceResult == null || sendServiceResult.getCode() != 0) {
            unconfirmedIds.add(giftId);
            return PurpleVGiftSendResult.of(
                    PurpleVGiftSendResult.Action.RESULT_UNCONFIRMED,
                    "网络异常，赠送结果暂未确认");
        }
        String message = sendServiceResult.getMessage();
        return PurpleVGiftSendResult.of(
                PurpleVGiftSendResult.Action.FAILED,
                message);
    }

    /**
     * Returns the first non-null findById result in list order, skipping null entries, or null
     * when none matches.
     */
    public PurpleVGift findGift(String giftId) {
        for (PurpleVGift gift : gifts) {
            PurpleVGift found = gift == null ? null : gift.findById(giftId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public boolean isSending(String giftId) {
        return sendingIds.contains(giftId);
    }

    public boolean isUnconfirmed(String giftId) {
        return unconfirmedIds.contains(giftId);
    }

    public void clearUnconfirmed(String giftId) {
        unconfirmedIds.remove(giftId);
    }

    public List<EchoEntry> getSentRecords() {
        return Collections.unmodifiableList(sentRecords);
    }

    /**
     * Keeps the snapshot's flags, membership and balance but uses this sender's local gift list; a
     * null snapshot yields GiftSnapshot.empty().
     */
    public GiftSnapshot copyWithLocalGifts(GiftSnapshot giftSnapshot) {
        if (giftSnapshot == null) {
            return GiftSnapshot.empty();
        }
        return new GiftSnapshot(
                giftSnapshot.isPvValid(),
                giftSnapshot.isPvActive(),
                giftSnapshot.getMembership(),
                gifts,
                giftSnapshot.getBalance());
    }

    public GiftSnapshot withGiftRemainCount(GiftSnapshot giftSnapshot, String giftId) {
        if (giftSnapshot == null) {
            return GiftSnapshot.empty();
        }
        PurpleVGift localGift = findGift(giftId);
        if (localGift == null) {
            return giftSnapshot;
        }
        // Walks a copy of the snapshot's list. The first entry whose own id matches gets the local
        // remaining count. An earlier entry that only finds the id through findById returns the
        // snapshot unchanged. With no match, the local gift is appended.
        List<PurpleVGift> updatedGifts = new ArrayList<>(giftSnapshot.getGifts());
        for (int i = 0; i < updatedGifts.size(); i++) {
            PurpleVGift gift = updatedGifts.get(i);
            if (gift != null && gift.getGiftId().equals(giftId)) {
                updatedGifts.set(i, gift.withUserRemainCount(localGift.getUserRemainCount()));
                return new GiftSnapshot(
                        giftSnapshot.isPvValid(),
                        giftSnapshot.isPvActive(),
                        giftSnapshot.getMembership(),
                        updatedGifts,
                        giftSnapshot.getBalance());
            }
            if (gift != null && gift.findById(giftId) != null) {
                return giftSnapshot;
            }
        }
        updatedGifts.add(localGift);
        return new GiftSnapshot(
                giftSnapshot.isPvValid(),
                giftSnapshot.isPvActive(),
                giftSnapshot.getMembership(),
                updatedGifts,
                giftSnapshot.getBalance());
    }

    /**
     * Only a top-level entry with this exact id is replaced; if none has it, the list stays as is.
     */
    private void updateLocalRemainCount(String giftId, int remainCount) {
        for (int i = 0; i < gifts.size(); i++) {
            PurpleVGift gift = gifts.get(i);
            if (gift != null && gift.getGiftId().equals(giftId)) {
                gifts.set(i, gift.withUserRemainCount(remainCount));
                return;
            }
        }
    }
}
