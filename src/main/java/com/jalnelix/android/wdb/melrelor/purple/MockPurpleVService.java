/*
 * Serves a fixed mock gift catalogue, a membership detail, a balance and viewer messages, while
 * tracking how many free sends each simple gift has left. getGiftList rebuilds the whole list on
 * every call and reads the remaining counts from sentCounts, so a sendGift call shows up in the
 * next list. The lookups findGiftById, findParentGiftId and getGiftName all go through that same
 * rebuilt list. getGiftDetail and getCurrentViewer depend on artistMode, which setArtistMode
 * changes. mergeArtistGifts puts the catalogue into an existing GiftSnapshot, and getBalance
 * builds its page links from the host checked in the constructor.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MockPurpleVService implements PurpleVGiftBalanceProvider, PurpleVGiftDataSource {

    /**
     * Media URLs shared by the gift builders; several gifts reuse the same icon or video constant.
     */
    public static final String AIRPLANE_VIDEO_URL = "https://img.cdn.example/img-5e1f000001a0bc85ea140a23057e-unadjust_2240_2432.mp4";
    public static final String STAR_CAMERA_PURPLE_V_VIDEO_URL = "https://img.cdn.example/img-522e000001a0bc85e6860a2315ef-unadjust_2240_1216.mp4";
    public static final String CHEER_STICK_PURPLE_V_ICON_URL = "https://img.cdn.example/img-333a000001a0af1fe9b00a81347d-unadjust_92_92.png";
    public static final String CHEER_STICK_PURPLE_V_VIDEO_URL = "https://img.cdn.example/img-08c9000001a0bc85e33f0a23041a-unadjust_2240_1216.mp4";
    public static final String WISH_BALLOON_PURPLE_V_VIDEO_URL = "https://img.cdn.example/img-6872000001a0bc85e34e0a2396f4-unadjust_2240_1216.mp4";
    public static final String AIRSHIP_VIDEO_URL = "https://img.cdn.example/img-5126000001a0bc85e94e0a239646-unadjust_2240_2432.mp4";
    public static final String AIRPLANE_PURPLE_V_VIDEO_URL = "https://img.cdn.example/img-008f000001a0bc85e98a0a2394a4-unadjust_2240_2432.mp4";
    public static final String GIFT_COIN_ICON_URL = "https://img.cdn.example/img-63fc000001a09fb0110f0a230115-unadjust_42_42.png";
    public static final String GIFT_BALANCE_ICON_URL = "https://img.cdn.example/img-78d6000001a09fb0110d0a811258-unadjust_42_42.png";
    public static final String POPULARITY_ICON_URL = "https://img.cdn.example/img-6a070000019ffab6ce510a811258-unadjust_138_138.png";
    public static final String MEMBERSHIP_PAGE_URL = "https://h5.shop.example/m/purple-v-membership.html";
    public static final String EMPTY_URL = "";
    public static final String ICON_60_URL = "https://img.cdn.example/img-4bc10000019eb5d5e8540a8132bd-unadjust_60_60.png";
    public static final String POPULARITY_ICON_DUPLICATE_URL = "https://img.cdn.example/img-6a070000019ffab6ce510a811258-unadjust_138_138.png";
    public static final String RABBIT_ICON_URL = "https://img.cdn.example/img-0a9f0000019ffa6c15de0a2303ee-unadjust_138_138.png";
    public static final String RABBIT_VIDEO_URL = "https://video.cdn.example/video/vfs-0953000001a0040f1c820a231177_2240_1216.mp4";
    public static final String CHEER_STICK_ICON_URL = "https://img.cdn.example/img-3c0b0000019ffa6b5db80a20e273-unadjust_138_138.png";
    public static final String CHEER_STICK_VIDEO_URL = "https://video.cdn.example/video/vfs-6254000001a0040eba0a0a20e284_2240_1216.mp4";
    public static final String CUDDLE_ICON_URL = "https://img.cdn.example/img-518c0000019ffa5ab25d0a239646-unadjust_138_138.png";
    public static final String CUDDLE_VIDEO_URL = "https://video.cdn.example/video/vfs-2735000001a0040e2a470a210256_2240_1216.mp4";
    public static final String SPARE_ICON_92_URL = "https://img.cdn.example/img-4750000001a0a49cc8a30a2396f4-unadjust_92_92.png";
    public static final String D_HEART_ICON_URL = "https://img.cdn.example/img-7511000001a0af1fea070a2304aa-unadjust_92_92.png";
    public static final String D_HEART_VIDEO_URL = "https://img.cdn.example/img-3352000001a0a8eaafd20a231177-unadjust_192_96.mp4";
    public static final String C_HEART_ICON_URL = "https://img.cdn.example/img-15de000001a0af1fe9b10a20e2c5-unadjust_92_92.png";
    public static final String C_HEART_VIDEO_URL = "https://img.cdn.example/img-0085000001a0bc85dfba0a2394a4-unadjust_2240_1216.mp4";
    public static final String STAR_CAMERA_ICON_URL = "https://img.cdn.example/img-72cb000001a0af1fe9b00a20e273-unadjust_92_92.png";
    public static final String STAR_CAMERA_PURPLE_V_ICON_URL = "https://img.cdn.example/img-7672000001a0af1fea190a20e672-unadjust_92_92.png";
    public static final String STAR_CAMERA_VIDEO_URL = "https://img.cdn.example/img-67a3000001a0bc85e1e30a23038e-unadjust_2240_1216.mp4";
    public static final String WISH_BALLOON_ICON_URL = "https://img.cdn.example/img-15e0000001a0af1fe9b70a20e2c5-unadjust_92_92.png";
    public static final String WISH_BALLOON_PURPLE_V_ICON_URL = "https://img.cdn.example/img-15df000001a0af1fe9b20a20e2c5-unadjust_92_92.png";
    public static final String WISH_BALLOON_VIDEO_URL = "https://img.cdn.example/img-75b1000001a0bc85e4990a2303ee-unadjust_2240_1216.mp4";
    public static final String CONFESSION_MAILBOX_ICON_URL = "https://img.cdn.example/img-2a18000001a0af1fe9b00a230115-unadjust_92_92.png";
    public static final String CONFESSION_MAILBOX_VIDEO_URL = "https://img.cdn.example/img-5e14000001a0bc85e3e80a23057e-unadjust_2240_1216.mp4";
    public static final String AIRSHIP_ICON_URL = "https://img.cdn.example/img-1cad000001a0af1fea220a207569-unadjust_92_92.png";
    public static final String AIRPLANE_ICON_URL = "https://img.cdn.example/img-7512000001a0af1fea200a2304aa-unadjust_92_92.png";
    public static final String AIRPLANE_PURPLE_V_ICON_URL = "https://img.cdn.example/img-02f6000001a0af1fea080a20e7c7-unadjust_92_92.png";

    /**
     * Read only by getBalance, which puts it in front of both token page links.
     */
    private final String h5Host;

    /**
     * Accepts only one of three fixed host names and throws IllegalArgumentException for any other
     * value, including null, so getBalance never builds a link on an unchecked host.
     */
    public MockPurpleVService(String h5Host) {
        if (!"h5.shop.example".equals(h5Host) && !"h5.pre.shop.example".equals(h5Host) && !"h5.daily.shop.example".equals(h5Host)) {
            throw new IllegalArgumentException("Unknown mock H5 host");
        }
        this.h5Host = h5Host;
    }

    /**
     * Uses the first of the three accepted hosts.
     */
    public MockPurpleVService() {
        this("h5.shop.example");
    }

    /**
     * Starts as true, so getGiftDetail reports an active membership until setArtistMode(false) is
     * called.
     */
    private boolean artistMode = true;

    /**
     * Despite the name, each value is the remaining count for a gift id, not a number of sends. It
     * is filled lazily by getOrInitRemaining and lowered by consumeGift.
     */
    private final Map<String, Integer> sentCounts = new HashMap<>();

    /**
     * Returns the same special live source whatever the flag is; only the flag itself changes.
     */
    public LiveSource setArtistMode(boolean artist) {
        this.artistMode = artist;
        return LiveSource.ofSpecial("mock-live-artist", "mock-artist-shop");
    }

    /**
     * Unlike setArtistMode, this leaves artistMode unchanged.
     */
    public LiveSource getNormalLiveInfo() {
        return LiveSource.ofNormal("mock-live-other", "mock-normal-shop");
    }

    @Override
    public MembershipInfo getGiftDetail(String shopId) {
        // The two branches differ only in the first boolean, which mirrors artistMode; shopId is
        // passed through unchanged.
        if (!artistMode) {
            return MembershipInfo.of(false, "mock-pv-id", shopId, "mock-紫V会员", MEMBERSHIP_PAGE_URL);
        }
        return MembershipInfo.of(true, "mock-pv-id", shopId, "mock-紫V会员", MEMBERSHIP_PAGE_URL);
    }

    @Override
    public List<PurpleVGift> getGiftList(String liveId) {
        // A new list and new gift objects on every call, so callers may change the result freely.
        // Only the simple gifts read sentCounts here; tiered and composite gifts always report a
        // remaining count of 0.
        List<PurpleVGift> gifts = new ArrayList<>();

        // 人气票
        gifts.add(new PurpleVGift("popularity_vote", "人气票", 1, POPULARITY_ICON_URL, EMPTY_URL, 0, 0, 0, 0,
                0, null, Collections.emptyList(), "V_COIN", 1, "1 V电", null, 1, 0));

        // 小兔子
        gifts.add(buildSimpleGift("rabbit", "小兔子", RABBIT_ICON_URL, RABBIT_VIDEO_URL, getOrInitRemaining("rabbit", 4), 0, "紫v免费", "", 2));
        gifts.add(buildSimpleGift("cheer_stick", "应援棒", CHEER_STICK_ICON_URL, CHEER_STICK_VIDEO_URL, getOrInitRemaining("cheer_stick", 5), 0, "紫v免费", "", 3));
        gifts.add(buildSimpleGift("cuddle", "贴贴", CUDDLE_ICON_URL, CUDDLE_VIDEO_URL, getOrInitRemaining("cuddle", 5), 0, "紫v免费", "", 4));
        // These simple gifts carry a non-zero price and a display price, unlike rabbit,
        // cheer_stick and cuddle.
        gifts.add(buildSimpleGift("member_ip_pre_20261030", "预发会员礼物-ip1", CUDDLE_ICON_URL, CUDDLE_VIDEO_URL, getOrInitRemaining("member_ip_pre_20261030", 2), 1, "紫V免费", "1 V电", 5));
        // Seeded with 0, so this gift is listed as sold out from the first call, and sendGift
        // keeps it at 0.
        gifts.add(buildSimpleGift("member_live_test_20261102", "测试场次会员礼物", RABBIT_ICON_URL, RABBIT_VIDEO_URL, getOrInitRemaining("member_live_test_20261102", 0), 1, "紫V免费", "1 V电", 6));
        gifts.add(buildSimpleGift("member_ip_test_20261102", "测试IP会员礼物", CHEER_STICK_ICON_URL, CHEER_STICK_VIDEO_URL, getOrInitRemaining("member_ip_test_20261102", 2), 2, "紫V免费", "2 V电", 7));

        // 比心 - D档
        gifts.add(buildTieredGift("d_heart", "比心", 3, D_HEART_ICON_URL, D_HEART_VIDEO_URL, "D", 96, 192, 1000, "V_TOKEN", 100, "1 V币", 8));

        // 比心 - C档
        gifts.add(buildTieredGift("c_heart", "比心", 3, C_HEART_ICON_URL, C_HEART_VIDEO_URL, "C", 1216, 2240, 2000, "V_TOKEN", 200, "2 V币", 9));

        // 星光相机 - B档，含紫v子礼物
        PurpleVGift starCamera = buildCompositeGift("star_camera", "星光相机", "B", STAR_CAMERA_ICON_URL, STAR_CAMERA_VIDEO_URL, 1216, 2240, 2000, 300, "3 V币", 10,
                buildGift("star_camera", "星光相机", 3, STAR_CAMERA_ICON_URL, STAR_CAMERA_VIDEO_URL, "B", 1216, 2240, 2000, 300, "3 V币", 1), // 子礼物1
                buildGift("star_camera_purple_v", "星光相机-紫V", 4, STAR_CAMERA_PURPLE_V_ICON_URL, STAR_CAMERA_PURPLE_V_VIDEO_URL, "B", 1216, 2240, 2000, 300, "3 V币", 2)); // 子礼物2
        // The first sub gift has the same id as its parent. So findGiftById("star_camera") depends
        // on the order in which findById checks the parent and its subs, and
        // findParentGiftId("star_camera") returns "star_camera".
        gifts.add(starCamera);

        // 紫v应援棒 - B档
        gifts.add(buildTieredGift("cheer_stick_purple_v", "紫v应援棒", 3, CHEER_STICK_PURPLE_V_ICON_URL, CHEER_STICK_PURPLE_V_VIDEO_URL, "B", 1216, 2240, 4167, "V_TOKEN", 400, "4 V币", 11));

        // 心愿热气球 - A档，含紫v子礼物
        PurpleVGift wishBalloon = buildCompositeGift("wish_balloon", "心愿热气球", "A", WISH_BALLOON_ICON_URL, WISH_BALLOON_VIDEO_URL, 1216, 2240, 4000, 500, "5 V币", 12,
                buildGift("wish_balloon", "心愿热气球", 3, WISH_BALLOON_ICON_URL, WISH_BALLOON_VIDEO_URL, "A", 1216, 2240, 4000, 500, "5 V币", 1), // 子礼物1
                buildGift("wish_balloon_purple_v", "心愿热气球-紫V", 4, WISH_BALLOON_PURPLE_V_ICON_URL, WISH_BALLOON_PURPLE_V_VIDEO_URL, "A", 1216, 2240, 4000, 500, "5 V币", 2)); // 子礼物2
        gifts.add(wishBalloon);

        // 告白信箱 - A档
        gifts.add(buildTieredGift("confession_mailbox", "告白信箱", 3, CONFESSION_MAILBOX_ICON_URL, CONFESSION_MAILBOX_VIDEO_URL, "A", 1216, 2240, 3167, "V_TOKEN", 600, "6 V币", 13));

        // 飞艇 - S档
        gifts.add(buildTieredGift("airship", "飞艇", 3, AIRSHIP_ICON_URL, AIRSHIP_VIDEO_URL, "S", 2432, 2240, 3750, "V_TOKEN", 700, "7 V币", 14));

        // 飞机 - S档，含紫v子礼物
        PurpleVGift airplane = buildCompositeGift("airplane", "飞机", "S", AIRPLANE_ICON_URL, AIRPLANE_VIDEO_URL, 2432, 2240, 5000, 290000, "2900 V币", 15,
                buildGift("airplane", "飞机", 3, AIRPLANE_ICON_URL, AIRPLANE_VIDEO_URL, "S", 2432, 2240, 5000, 290000, "2900 V币", 1), // 子礼物1
                buildGift("airplane_purple_v", "飞机-紫V", 4, AIRPLANE_PURPLE_V_ICON_URL, AIRPLANE_PURPLE_V_VIDEO_URL, "S", 2432, 2240, 5000, 800, "8 V币", 2)); // 子礼物2
        // Unlike the other composites, the two airplane sub gifts have different prices (290000
        // and 800).
        gifts.add(airplane);

        return gifts;
    }

    @Override
    public PurpleVGiftBalance getBalance(String shopId) {
        // Shared prefix: one link adds a query string and a root hash route, the other adds only a
        // hash route. The two balance numbers are fixed at 1000.
        String tokenUrl = "https://" + h5Host + "/m/vtoken/";
        return new PurpleVGiftBalance(
                1000,
                1000,
                tokenUrl + "?showTitle=0&transparentStatusBar=1&disablePeek=1#/",
                "https://pages.shop.example/gaia/77190/1dcc7b70.html?showTitle=0&transparentStatusBar=1",
                tokenUrl + "#/native-recharge",
                GIFT_COIN_ICON_URL,
                GIFT_BALANCE_ICON_URL
        );
    }

    /**
     * 将 mock 礼物列表合并到已有快照中。
     * <p>不存在的礼物直接追加；已存在且类型 >= 3、动效地址不同的礼物整体替换为 mock 礼物。
     * 没有变化时返回原快照。
     */
    public GiftSnapshot mergeArtistGifts(GiftSnapshot snapshot) {
        List<PurpleVGift> baselineGifts = snapshot.getGifts();
        // Works on a copy, so the snapshot passed in is never changed, and returning it as is when
        // nothing changed lets callers compare by reference.
        List<PurpleVGift> mergedGifts = new ArrayList<>(baselineGifts);
        boolean changed = false;
        List<PurpleVGift> mockList = getGiftList("mock-live-artist");

        for (PurpleVGift mockGift : mockList) {
            int existIndex = -1;
            // A linear search that skips null entries and stops at the first id match, so only the
            // first of any duplicate baseline entries can be replaced.
            for (int i = 0; i < mergedGifts.size(); i++) {
                if (mergedGifts.get(i) != null && mockGift.getGiftId().equals(mergedGifts.get(i).getGiftId())) {
                    existIndex = i;
                    break;
                }
            }
            // The type checked is the mock gift's own type. Simple gifts (type 2) and the
            // popularity vote (type 1) are therefore only ever added, never replaced. A baseline
            // entry with a null video URL counts as different and is replaced.
            if (existIndex < 0) {
                mergedGifts.add(mockGift);
                changed = true;
            } else if (mockGift.getGiftType() >= 3
                    && !mockGift.getGiftVideoUrl().equals(mergedGifts.get(existIndex).getGiftVideoUrl())) {
                mergedGifts.set(existIndex, mockGift);
                changed = true;
            }
        }

        // Builds a new snapshot only when at least one gift was added or replaced. Every other
        // field is copied from the old snapshot.
        return changed
                ? new GiftSnapshot(
                snapshot.isPvValid(),
                snapshot.isPvActive(),
                snapshot.getMembership(),
                mergedGifts,
                snapshot.getBalance())
                : snapshot;
    }

    /**
     * Fixes type 2, price type "FREE", tier "C", remaining time 3500 and resolution 1216 by 2240.
     * The caller's priceType label goes into the slot that tiered gifts fill with a display price,
     * and priceDisplay goes into the last string slot, which tiered gifts leave null.
     */
    private PurpleVGift buildSimpleGift(String giftId, String giftName, String iconUrl, String videoUrl, int userRemainCount, int giftPrice, String priceType, String priceDisplay, int sortOrder) {
        return new PurpleVGift(giftId, giftName, 2, iconUrl, videoUrl, 0, userRemainCount, 3500, 1216, 2240, "C", Collections.emptyList(), "FREE", giftPrice, priceType, priceDisplay, sortOrder, 0);
    }

    /**
     * Remaining count is always 0 and there are no sub gifts, so sendGift on these ids always
     * reports 0.
     */
    private PurpleVGift buildTieredGift(String giftId, String giftName, int giftType, String iconUrl, String videoUrl, String tier, int videoResolutionWidth, int videoResolutionHeight, int userRemainTime, String giftPriceType, int giftPrice, String priceType, int sortOrder) {
        return new PurpleVGift(giftId, giftName, giftType, iconUrl, videoUrl, 0, 0, userRemainTime, videoResolutionWidth, videoResolutionHeight, tier, Collections.emptyList(), giftPriceType, giftPrice, priceType, null, sortOrder, 0);
    }

    /**
     * Always type 3 and price type "V_TOKEN". The varargs array is wrapped with Arrays.asList,
     * which gives a fixed-size list over it.
     */
    private PurpleVGift buildCompositeGift(String giftId, String giftName, String tier, String iconUrl, String videoUrl, int videoResolutionWidth, int videoResolutionHeight, int userRemainTime, int giftPrice, String priceType, int sortOrder, PurpleVGift... subGifts) {
        return new PurpleVGift(giftId, giftName, 3, iconUrl, videoUrl, 0, 0, userRemainTime, videoResolutionWidth, videoResolutionHeight, tier, Arrays.asList(subGifts), "V_TOKEN", giftPrice, priceType, null, sortOrder, 0);
    }

    /**
     * The same as buildTieredGift with the price type fixed to "V_TOKEN"; used for composite sub
     * gifts.
     */
    private PurpleVGift buildGift(String giftId, String giftName, int giftType, String iconUrl, String videoUrl, String tier, int videoResolutionWidth, int videoResolutionHeight, int userRemainTime, int giftPrice, String priceType, int sortOrder) {
        return buildTieredGift(giftId, giftName, giftType, iconUrl, videoUrl, tier, videoResolutionWidth, videoResolutionHeight, userRemainTime, "V_TOKEN", giftPrice, priceType, sortOrder);
    }

    /**
     * giftId is ignored; only success decides the message text.
     */
    public GiftSendResult buildSendResult(String giftId, int remainingCount, boolean success) {
        return new GiftSendResult(success, remainingCount, success ? "success" : "mock send failed");
    }

    /**
     * Floors at zero: a currentCount of 0 stores 0 and still reports success. Any id can be stored
     * here, but only ids that getGiftList reads through getOrInitRemaining affect later lists.
     */
    public GiftSendResult consumeGift(String giftId, int currentCount) {
        int newValue = Math.max(0, currentCount - 1);
        sentCounts.put(giftId, newValue);
        return buildSendResult(giftId, newValue, true);
    }

    /**
     * An unknown id is the only failing case. Example: rabbit is seeded at 4, the first send
     * stores 3, and the next getGiftList shows 3.
     */
    public GiftSendResult sendGift(String giftId) {
        PurpleVGift gift = findGiftById(giftId);
        if (gift == null) {
            return buildSendResult(giftId, 0, false);
        }
        return consumeGift(giftId, gift.getUserRemainCount());
    }

    /**
     * Only the first call for an id stores currentCount; later calls return the stored value and
     * ignore the argument.
     */
    private int getOrInitRemaining(String giftId, int currentCount) {
        Integer current = sentCounts.get(giftId);
        if (current != null) {
            return current;
        }
        sentCounts.put(giftId, currentCount);
        return currentCount;
    }

    public PurpleVGiftMessage getCurrentViewer(String shopId) {
        // Passes artistMode in the slot where getOtherViewer always passes true. The shopId
        // argument is used as a gift id.
        PurpleVGiftMessage message = new PurpleVGiftMessage(205, shopId, getGiftName(shopId), "mock-current-user", "当前观众", "https://example.com/current-user.png", artistMode, "");
        applyGiftDecoration(message, shopId);
        return message;
    }

    public PurpleVGiftMessage getOtherViewer(String shopId) {
        PurpleVGiftMessage message = new PurpleVGiftMessage(205, shopId, getGiftName(shopId), "mock-other-user", "其他观众", "https://example.com/other-user.png", true, "");
        applyGiftDecoration(message, shopId);
        return message;
    }

    /** 根据 giftId 查找礼物并填充 giftImage；礼物类型为 3 或 4 时设置消息类型、GiftTier 和 ParentGiftId。 */
    private void applyGiftDecoration(PurpleVGiftMessage message, String shopId) {
        // Rebuilds the gift list for each lookup, so this also seeds sentCounts if no list was
        // built yet.
        PurpleVGift gift = findGiftById(shopId);
        if (gift == null) return;
        message.setGiftImage(gift.getGiftImage());
        if (gift.getGiftType() == 3
                || gift.getGiftType() == 4) {
            message.setMsgType(207);
            message.setGiftTier(gift.getTier());
            // Example: for "airplane_purple_v" this gives "airplane", and for "rabbit" it gives an
            // empty string, so no parent id is set.
            String parentId = findParentGiftId(shopId);
            if (!parentId.isEmpty()) {
                message.setParentGiftId(parentId);
            }
        }
    }

    /** 若 shopId 是某个父礼物的子礼物 id，返回父礼物 giftId；否则返回空串。 */
    private String findParentGiftId(String shopId) {
        // Returns the first top-level gift that has a matching sub gift; top-level ids alone never
        // match.
        for (PurpleVGift g : getGiftList("mock-live-artist")) {
            if (g == null) continue;
            for (PurpleVGift sub : g.getSubGifts()) {
                if (sub != null && shopId.equals(sub.getGiftId())) {
                    return g.getGiftId();
                }
            }
        }
        return "";
    }

    private String getGiftName(String shopId) {
        PurpleVGift gift = findGiftById(shopId);
        // Unknown ids fall back to the rabbit gift's name rather than null.
        return gift == null ? "小兔子" : gift.getGiftName();
    }

    private PurpleVGift findGiftById(String giftId) {
        String liveId = "mock-live-artist";
        for (PurpleVGift gift : getGiftList(liveId)) {
            // The first non-null result from a top-level gift's findById wins, so list order
            // settles cases where the same id appears more than once.
            PurpleVGift target = gift.findById(giftId);
            if (target != null) {
                return target;
            }
        }
        return null;
    }
}
