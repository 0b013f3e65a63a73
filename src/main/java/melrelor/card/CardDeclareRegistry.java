/*
 * Keeps one process-wide table from integer card codes to card declare classes and returns one
 * shared declare object per class. The single instance is built lazily by getInstance, whose
 * constructor fills the code table before any lookup can run. getCardDeclare then resolves a code
 * to its class and either returns the cached object or builds one by reflection. Several codes map
 * to the same class, so they also share one cached object.
 */
package melrelor.card;

import com.jalnelix.android.wdb.follow.cardcenter.declare.AutoRecFeedDeclare;
import com.jalnelix.android.wdb.follow.cardcenter.declare.BaseCardDeclare;
import com.jalnelix.android.wdb.follow.cardcenter.declare.DiscountSellerCardDeclare;
import com.jalnelix.android.wdb.follow.cardcenter.declare.FollowRecShopDeclare;
import com.jalnelix.android.wdb.follow.cardcenter.declare.GuessLikeInFollowDeclare;
import com.jalnelix.android.wdb.follow.cardcenter.declare.GuessLikeInNewListDeclare;
import com.jalnelix.android.wdb.follow.cardcenter.declare.NewCardDeclare;
import com.jalnelix.android.wdb.follow.cardcenter.declare.NewTipsDeclare;
import com.jalnelix.android.wdb.follow.cardcenter.declare.ReferenceCardDeclare;
import com.jalnelix.android.wdb.follow.cardcenter.declare.SellerNoteCardDeclare;
import com.jalnelix.android.wdb.follow.cardcenter.declare.ServerErrorDecalre;
import com.jalnelix.android.wdb.follow.cardcenter.declare.SyncActivityCardDeclare;
import com.jalnelix.android.wdb.follow.cardcenter.declare.VideoCardDeclare;
import com.jalnelix.android.wdb.follow.cardcenter.declare.WaterFlowImgDeclare;
import com.jalnelix.android.wdb.follow.cardcenter.declare.WaterFlowVideoDeclare;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;

import java.util.concurrent.ConcurrentHashMap;

public class CardDeclareRegistry {

    // 卡片类型 -> 类映射表
    private final ConcurrentHashMap<Integer, Class<? extends BaseCardDeclare>> cardTypeMap;

    // 实例对象缓存
    private final ConcurrentHashMap<Class<? extends BaseCardDeclare>, BaseCardDeclare> cardCache;

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built registry.
     */
    private static volatile CardDeclareRegistry instance;
    /**
     * The code table must exist before the two register calls write into it. The cache starts
     * empty and is only filled on demand by getCardDeclare.
     */
    private CardDeclareRegistry() {
        cardTypeMap = new ConcurrentHashMap<>();
        registerCardTypes(); // 初始化注册
        registerWaterFlowTypes();
        cardCache = new ConcurrentHashMap<>();
    }

    /**
     * The unsynchronized first check keeps the common path lock-free. The second check inside the
     * lock stops two racing threads from each building a registry.
     */
    public static CardDeclareRegistry getInstance() {
        if (instance == null) {
            synchronized (CardDeclareRegistry.class) {
                if (instance == null) {
                    instance = new CardDeclareRegistry();
                }
            }
        }
        return instance;
    }

    // 注册所有卡片类型
    private void registerCardTypes() {
        // Several codes share one class, so 40, 41 and 42 all resolve to the same cached
        // DiscountSellerCardDeclare object.
        cardTypeMap.put(0, ReferenceCardDeclare.class);
        cardTypeMap.put(10, SellerNoteCardDeclare.class);
        cardTypeMap.put(6, NewCardDeclare.class);
        cardTypeMap.put(40, DiscountSellerCardDeclare.class);
        cardTypeMap.put(41, DiscountSellerCardDeclare.class);
        cardTypeMap.put(42, DiscountSellerCardDeclare.class);
        cardTypeMap.put(47, VideoCardDeclare.class);
        cardTypeMap.put(61, VideoCardDeclare.class);
        cardTypeMap.put(66, NewTipsDeclare.class);
        cardTypeMap.put(68, NewTipsDeclare.class);
        cardTypeMap.put(502, NewTipsDeclare.class);
        cardTypeMap.put(103, SyncActivityCardDeclare.class);
        cardTypeMap.put(80, GuessLikeInNewListDeclare.class);
        cardTypeMap.put(84, GuessLikeInFollowDeclare.class);
        cardTypeMap.put(59, FollowRecShopDeclare.class);
        cardTypeMap.put(102, NewTipsDeclare.class);
        cardTypeMap.put(101, NewTipsDeclare.class);
        cardTypeMap.put(500, AutoRecFeedDeclare.class);
        cardTypeMap.put(9999, ServerErrorDecalre.class);

    }
    // 注册瀑布流卡片
    private void registerWaterFlowTypes() {
        // Keys here come from BaseFeedBean.getWaterWallFlowDrawType applied to an existing card
        // code. Any key equal to one from registerCardTypes would overwrite that earlier entry,
        // because this runs second.
        cardTypeMap.put(BaseFeedBean.getWaterWallFlowDrawType(0), WaterFlowImgDeclare.class);
        cardTypeMap.put(BaseFeedBean.getWaterWallFlowDrawType(6), WaterFlowImgDeclare.class);
        cardTypeMap.put(BaseFeedBean.getWaterWallFlowDrawType(47), WaterFlowVideoDeclare.class);
        cardTypeMap.put(BaseFeedBean.getWaterWallFlowDrawType(61), WaterFlowVideoDeclare.class);
        cardTypeMap.put(BaseFeedBean.getWaterWallFlowDrawType(66), WaterFlowImgDeclare.class);
        cardTypeMap.put(BaseFeedBean.getWaterWallFlowDrawType(502), WaterFlowImgDeclare.class);
        cardTypeMap.put(BaseFeedBean.getWaterWallFlowDrawType(103), WaterFlowImgDeclare.class);
        cardTypeMap.put(BaseFeedBean.getWaterWallFlowDrawType(84), WaterFlowImgDeclare.class);
        cardTypeMap.put(BaseFeedBean.getWaterWallFlowDrawType(101), WaterFlowImgDeclare.class);
        cardTypeMap.put(BaseFeedBean.getWaterWallFlowDrawType(500), WaterFlowImgDeclare.class);
    }

    /**
     * 获取卡片类实例（从缓存或新建）
     */
    public BaseCardDeclare getCardDeclare(final int cardCode) {
        // 从映射表获取类
        Class<? extends BaseCardDeclare> cardClass = cardTypeMap.get(cardCode);
        // A code with no registered class yields null, so callers must handle null.
        if (cardClass == null) {
            return null;
        }
        //从缓存中获取实例
        if (cardCache.containsKey(cardClass)) {
            // The cache is keyed by class, not by code. getCardDeclare(41) after
            // getCardDeclare(40) returns the very same object.
            return cardCache.get(cardClass);
        }

        //创建实例并存入缓存
        try {
            //反射创建实例
            BaseCardDeclare baseCardDeclare = cardClass.newInstance();
            //放入缓存
            BaseCardDeclare existing = cardCache.putIfAbsent(cardClass, baseCardDeclare);

            // If two threads both missed the cache, putIfAbsent keeps only the first stored
            // object. The losing thread drops its own copy and returns the stored one, so each
            // class stays a single instance.
            return existing != null ? existing : baseCardDeclare;
        } catch (IllegalAccessException e) {
            // Reflection needs an accessible no-argument constructor. If it cannot be used, the
            // trace is printed and the call falls through to return null.
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // Nothing is cached after a failed creation, so the next call for that class tries
        // reflection again.
        return null;
    }

}
