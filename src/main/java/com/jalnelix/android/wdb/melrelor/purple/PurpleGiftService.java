/*
 * Loads membership, the gift list and the balance for a live room, and sends gifts; every outcome
 * is delivered through a callback. When resolveLocal yields a MockPurpleVService, requests are
 * answered synchronously from it. Otherwise the remote live API is called, and the answer is built
 * from its response or failure. loadState joins the membership request and the gift list request
 * into one GiftSnapshot, while loadBalance and loadGiftList share loadGifts and each passes on
 * only its part. Failures become empty or zero values, or a message, rather than exceptions.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.melrelor.bean.request.PurpleVGiftListRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.PurpleVGiftSendRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.PurpleVMembershipRequest;
import com.jalnelix.android.wdb.melrelor.bean.result.PurpleVGiftListItemResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.PurpleVGiftListResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.PurpleVGiftSendResponseDto;
import com.jalnelix.android.wdb.melrelor.bean.result.PurpleVMembershipResponse;

import melrelor.api4.LiveApiFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurpleGiftService {

    /**
     * Cached local service, set by resolveLocal and cleared whenever the environment stops
     * yielding one.
     */
    private MockPurpleVService localService;

    public void loadState(final LiveSource source, final StateCallback callback) {
        // A missing or non-special room gets the empty snapshot at once, with both flags false.
        if (source == null || !source.isSpecial()) {
            callback.onState(GiftSnapshot.empty());
            return;
        }
        PurpleVGiftDataSource dataSource = resolveSource();
        if (dataSource != null) {
            // With a local data source, a fresh GiftStateController builds the snapshot
            // synchronously, so the callback runs before loadState returns.
            callback.onState(new GiftStateController(dataSource).refresh(source));
            return;
        }

        // One-element arrays let the anonymous callbacks store results and done flags. Readiness
        // is decided by the done flags, because a stored result can still be null and emitIfReady
        // fills in defaults.
        final MembershipInfo[] membershipHolder = new MembershipInfo[]{null};
        final List<PurpleVGift>[] giftsHolder = new List[]{null};
        final PurpleVGiftBalance[] balanceHolder = new PurpleVGiftBalance[]{null};
        final boolean[] membershipDone = new boolean[]{false};
        final boolean[] giftsDone = new boolean[]{false};

        // The membership request and the gift list request are started one after the other without
        // waiting; whichever finishes second triggers the snapshot.
        LiveApiFactory.getLiveApi().queryPayMembership(
                new PurpleVMembershipRequest(parseCount(source.getShopId())),
                new ThorCallback<PurpleVMembershipResponse>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, PurpleVMembershipResponse response) {
                        membershipHolder[0] = toMembership(response);
                        membershipDone[0] = true;
                        emitIfReady(source, membershipHolder, giftsHolder, balanceHolder, membershipDone, giftsDone, callback);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        // A failed membership query still counts as done, with empty membership,
                        // so the snapshot is still emitted once the gift list arrives.
                        membershipHolder[0] = MembershipInfo.empty();
                        membershipDone[0] = true;
                        emitIfReady(source, membershipHolder, giftsHolder, balanceHolder, membershipDone, giftsDone, callback);
                    }
                }
        );

        loadGifts(source, new GiftLoadCallback() {
            @Override
            public void onGiftsLoaded(List<PurpleVGift> gifts, PurpleVGiftBalance balance) {
                giftsHolder[0] = gifts;
                balanceHolder[0] = balance;
                giftsDone[0] = true;
                emitIfReady(source, membershipHolder, giftsHolder, balanceHolder, membershipDone, giftsDone, callback);
            }

            @Override
            public void onError(String message) {
                giftsHolder[0] = Collections.emptyList();
                balanceHolder[0] = new PurpleVGiftBalance(0L, 0L);
                giftsDone[0] = true;
                emitIfReady(source, membershipHolder, giftsHolder, balanceHolder, membershipDone, giftsDone, callback);
            }
        });
    }

    private void emitIfReady(LiveSource source,
                             MembershipInfo[] membershipHolder,
                             List<PurpleVGift>[] giftsHolder,
                             PurpleVGiftBalance[] balanceHolder,
                             boolean[] membershipDone,
                             boolean[] giftsDone,
                             StateCallback callback) {
        // Runs after each half finishes and returns until both flags are set, e.g. if membership
        // arrives first it returns early, and the gift callback then emits.
        if (!membershipDone[0] || !giftsDone[0]) {
            return;
        }
        MembershipInfo membership = membershipHolder[0] == null ? MembershipInfo.empty() : membershipHolder[0];
        List<PurpleVGift> gifts = giftsHolder[0] == null ? Collections.<PurpleVGift>emptyList() : giftsHolder[0];
        PurpleVGiftBalance balance = balanceHolder[0] == null ? new PurpleVGiftBalance(0L, 0L) : balanceHolder[0];
        // Both flags are true even when both requests failed and every part fell back to its
        // default.
        callback.onState(new GiftSnapshot(true, true, membership, gifts, balance));
    }

    /**
     * Runs the full gift list load and passes on only the balance; errors, including an invalid
     * room, reach the callback unchanged.
     */
    public void loadBalance(LiveSource source, final BalanceCallback callback) {
        loadGifts(source, new GiftLoadCallback() {
            @Override
            public void onGiftsLoaded(List<PurpleVGift> gifts, PurpleVGiftBalance balance) {
                callback.onBalance(balance);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Runs the same load as loadBalance but passes on only the gift list.
     */
    public void loadGiftList(LiveSource source, final GiftListCallback callback) {
        loadGifts(source, new GiftLoadCallback() {
            @Override
            public void onGiftsLoaded(List<PurpleVGift> gifts, PurpleVGiftBalance balance) {
                callback.onGifts(gifts);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    private void loadGifts(LiveSource source, final GiftLoadCallback callback) {
        // An invalid room is reported through onError, not as an empty list.
        if (source == null || !source.isSpecial()) {
            callback.onError("invalid live room");
            return;
        }

        MockPurpleVService fallbackService = resolveLocal();
        if (fallbackService != null) {
            // The local service answers synchronously; an exception from its list or balance call
            // becomes a single onError with its message or the default text.
            try {
                List<PurpleVGift> gifts = fallbackService.getGiftList(source.getLiveId());
                callback.onGiftsLoaded(
                        gifts == null ? Collections.<PurpleVGift>emptyList() : gifts,
                        fallbackService.getBalance(source.getLiveId())
                );
            } catch (Exception e) {
                callback.onError(orDefault(e.getMessage(), "礼物列表获取失败"));
            }
            return;
        }

        LiveApiFactory.getLiveApi().listGifts(
                new PurpleVGiftListRequest(parseCount(source.getLiveId())),
                new ThorCallback<PurpleVGiftListResponse>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, PurpleVGiftListResponse response) {
                        List<PurpleVGiftListItemResponse> giftItems =
                                response == null ? null : response.getGifts();
                        // The list can come in either of two response fields; the second is read
                        // only when the first is null, so an empty first list is used as is.
                        if (giftItems == null) {
                            giftItems = response == null ? null : response.getGiftList();
                        }
                        callback.onGiftsLoaded(
                                toGifts(giftItems),
                                BalanceMapper.toBalance(response != null ? response.getBalanceConfig() : null)
                        );
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        callback.onError(orDefault(e.getDescription(), "礼物列表获取失败"));
                    }
                }
        );
    }

    public void sendGift(String liveRoomId, final String giftId, final SendCallback callback) {
        MockPurpleVService fallbackService = resolveLocal();
        if (fallbackService != null) {
            // A local send completes synchronously and passes the service's result straight
            // through.
            callback.onSent(giftId, fallbackService.sendGift(giftId));
            return;
        }

        // liveRoomId goes through parseCount, so a non-numeric id is sent as 0.
        LiveApiFactory.getLiveApi().sendGift(
                new PurpleVGiftSendRequest(parseCount(liveRoomId), giftId),
                new ThorCallback<PurpleVGiftSendResponseDto>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, PurpleVGiftSendResponseDto response) {
                        // An empty response counts as a failure with zero remaining.
                        if (response == null) {
                            callback.onSent(giftId, new GiftSendResult(false, 0, "送礼失败"));
                            return;
                        }
                        // On success the message is fixed text; on a reported failure it is the
                        // status description as given.
                        callback.onSent(giftId, new GiftSendResult(
                                response.isSuccess(),
                                response.getRemainCount(),
                                response.isSuccess() ? "送礼成功" : thorStatus.getDescription()
                        ));
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        // Request failures also arrive through onSent rather than as an exception,
                        // with zero remaining.
                        callback.onSent(giftId, new GiftSendResult(false, 0, orDefault(e.getDescription(), "送礼失败")));
                    }
                }
        );
    }

    private PurpleVGiftDataSource resolveSource() {
        // loadState uses the same local lookup, so it loads remotely only when no
        // MockPurpleVService is available.
        return resolveLocal();
    }

    private MockPurpleVService resolveLocal() {
        // The environment is asked on every call. When it yields no MockPurpleVService the cache
        // is dropped; when it yields one, the first cached instance is kept and returned instead
        // of the new one.
        PurpleVGiftDataSource source = PurpleVGiftEnv.createFallbackSource(
                PurpleVGiftEnv.isPreviewMode()
        );
        if (!(source instanceof MockPurpleVService)) {
            localService = null;
            return null;
        }
        if (localService == null) {
            localService = (MockPurpleVService) source;
        }
        return localService;
    }

    private MembershipInfo toMembership(PurpleVMembershipResponse response) {
        if (response == null) {
            return MembershipInfo.empty();
        }
        // String.valueOf turns pvId into text, e.g. 42 becomes "42".
        return MembershipInfo.create(
                response.isValid(),
                String.valueOf(response.getPvId()),
                response.getPvUserId(),
                response.getPvName(),
                response.getRedirectUrl()
        );
    }

    private List<PurpleVGift> toGifts(List<PurpleVGiftListItemResponse> responses) {
        // Null or empty input gives an empty list, which also ends the recursion through sub-gift
        // lists.
        if (responses == null || responses.isEmpty()) {
            return Collections.emptyList();
        }
        List<PurpleVGift> gifts = new ArrayList<>();
        for (PurpleVGiftListItemResponse response : responses) {
            // Null entries are skipped rather than mapped.
            if (response == null) {
                continue;
            }
            // Sub-gift lists are mapped by this same method recursively, so nested lists of any
            // depth become nested PurpleVGift lists.
            gifts.add(new PurpleVGift(
                    response.getGiftId(),
                    response.getGiftName(),
                    response.getGiftType(),
                    response.getGiftImage(),
                    response.getGiftVideoUrl(),
                    response.getTotalSendCount(),
                    response.getUserRemainCount(),
                    response.getGiftVideoLength(),
                    response.getGiftVideoHeight(),
                    response.getGiftVideoWidth(),
                    response.getTier(),
                    toGifts(response.getSubGiftList()),
                    response.getCurrency(),
                    response.getUnitPrice(),
                    response.getDisplayPrice(),
                    response.getDisplayExtra(),
                    response.getSortOrder(),
                    response.getDailyLimit()
            ));
        }
        return gifts;
    }

    private long parseCount(String value) {
        try {
            // Null, empty or non-numeric text such as "abc" falls back to 0, while "123" gives
            // 123.
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0L;
        }
    }

    private String orDefault(String value, String defaultValue) {
        // Whitespace-only text counts as missing, e.g. "  " gives the default; non-blank text is
        // returned without trimming.
        return value == null || value.trim().length() == 0 ? defaultValue : value;
    }

    public interface StateCallback {
        void onState(GiftSnapshot snapshot);
    }

    public interface BalanceCallback {
        void onBalance(PurpleVGiftBalance balance);

        void onError(String message);
    }

    public interface GiftListCallback {
        void onGifts(List<PurpleVGift> gifts);

        void onError(String message);
    }

    public interface SendCallback {
        void onSent(String giftId, GiftSendResult result);
    }

    /**
     * Shared by the loadGifts callers; each successful load delivers the gifts and the balance
     * together in one call.
     */
    private interface GiftLoadCallback {
        void onGiftsLoaded(List<PurpleVGift> gifts, PurpleVGiftBalance balance);

        void onError(String message);
    }
}
