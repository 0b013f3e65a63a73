/*
 * Builds fixed, hard-coded response objects for the search result page. One function builds a
 * top-shop area with shop info, banners, one item and a content feed; the other builds a keyword
 * view holding a single wa detail card. Neither function takes input or reads any state, and each
 * call creates fresh objects, so a caller may modify a result without affecting later calls.
 * Values are set field by field on default-constructed models, and none is derived from another.
 */
package com.jalnelix.android.wdb.search

import com.jalnelix.android.wdb.search.model.response.productsearch.Extend
import com.jalnelix.android.wdb.search.model.response.productsearch.FeatureTag
import com.jalnelix.android.wdb.search.model.response.productsearch.FeedContentBean
import com.jalnelix.android.wdb.search.model.response.productsearch.RelateShopDO
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchBannerViewDO
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchContentItemDO
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchWaKeyWordDO
import com.jalnelix.android.wdb.search.model.response.productsearch.ShopWordAreaView
import com.jalnelix.android.wdb.search.model.response.productsearch.WaInfoView

/**
 * Hard-coded sample data for the search result views.
 */

object SearchMockData {

    fun buildTopShopView(): ShopWordAreaView {
        val shopWordAreaView = ShopWordAreaView()
        val topShopInfoView = ShopWordAreaView.TopShopInfoView()
        val relateShopDO = RelateShopDO()
        relateShopDO.shopName = "示例小店"
        relateShopDO.isFollowed = false
        // fansCount and fansCountInfo are set separately; nothing here derives the display text
        // from the number.
        relateShopDO.fansCount = 1000L
        relateShopDO.shopLogo =
            "https://img.example/shop_logo_250_250.jpg"
        relateShopDO.fansCountInfo = "46.8万粉丝"
        // shopId and userId carry the same id, and the item and the wa card below reuse it, so all
        // sample parts point at one shop.
        relateShopDO.shopId = "1208987396"
        relateShopDO.userId = "1208987396"
        val extend = Extend()
        extend.showInfo = "2件上新"
        extend.color = "#000000"
        // The Extend holds a display text together with its colour as a hex string.
        relateShopDO.extend = extend
        topShopInfoView.shopInfo = relateShopDO
        shopWordAreaView.topShopInfoView = topShopInfoView

        // Inside apply, bannerList and the safe-call adds below refer to this new object's own
        // list, which is assigned just before them.
        val searchBannerViewDO = SearchBannerViewDO().apply {
            bannerList = ArrayList<SearchBannerViewDO.Banner>()
            val banner1 = SearchBannerViewDO.Banner().apply {
                pic = "https://assets.example/res/banner.png"
            }
            val banner2 = SearchBannerViewDO.Banner().apply {
                pic = "https://assets.example/res/banner.png"
            }
            val banner3 = SearchBannerViewDO.Banner().apply {
                pic = "https://assets.example/res/banner.png"
            }
            // Three distinct Banner objects with the same picture give a list of three entries.
            bannerList?.add(banner1)
            bannerList?.add(banner2)
            bannerList?.add(banner3)
        }
        shopWordAreaView.topShopBannerView = searchBannerViewDO
        val topShopItemsView = ShopWordAreaView.TopShopItemsView().apply {
            val searchItemDO = SearchItemDO().apply {
                itemMainPic =
                    "https://img.example/item_1284_1284.jpg"
                itemId = "5302377240"
                itemName =
                    "宋亚轩花衬衫发呆发呆发呆发呆发呆沙发上放大发送到发发顺丰大事发声发声地方阿阿 阿发发发发阿发到发送发送发发发"
                itemPrice = 90L
                shopId = "1208987396"
                // This is a single FeatureTag whose data field holds an image URL; arrayListOf
                // yields a mutable list.
                preStrongTagList =
                    arrayListOf(FeatureTag().apply {
                        data =
                            "https://img.example/tag_78_45.png"
                        name = "top_shop_new_product"
                        type = 50
                    })
                val extend = Extend().apply {
                    showInfo = "开来开售啦"
                    color = "#ff9e45"
                }
                this.extend = extend
            }
            // items is created here, so the safe-call add that follows always runs.
            items = ArrayList()
            items?.add(searchItemDO)
        }
        shopWordAreaView.topShopItemsView = topShopItemsView

        val searchContentItemDO = SearchContentItemDO().apply {
            contents = ArrayList<FeedContentBean>()
            val feedDO = FeedContentBean().apply {
                feedContent = "猜猜我时水是苏斯"
                pic =
                    "https://img.example/feed_1000_1779.jpg"
                redirectUrl =
                    "https://h5.example/m/koubei/content-detail.html?feedId=243740811&authorId=1000000002&adsk=&spoor=243740811.001.0051"
                feedId = "243740811"
            }

            // feedDO1 matches feedDO except for feedType, which feedDO leaves at its default.
            val feedDO1 = FeedContentBean().apply {
                feedContent = "猜猜我时水是苏斯"
                pic =
                    "https://img.example/feed_1000_1779.jpg"
                redirectUrl =
                    "https://h5.example/m/koubei/content-detail.html?feedId=243740811&authorId=1000000002&adsk=&spoor=243740811.001.0051"
                feedId = "243740811"
                feedType = 61
            }

            // Six entries come from two objects: feedDO fills every slot except index 2, which
            // holds feedDO1. The five feedDO entries are one instance, so changing one changes
            // them all.
            contents?.add(feedDO)
            contents?.add(feedDO)
            contents?.add(feedDO1)
            contents?.add(feedDO)
            contents?.add(feedDO)
            contents?.add(feedDO)

        }
        shopWordAreaView.topShopContentsView = searchContentItemDO
        // Returns the area with all four parts set: shop info, banners, items and contents.
        return shopWordAreaView
    }

    fun buildWaKeyWordView(): SearchWaKeyWordDO {
        val searchWaKeyWordDO = SearchWaKeyWordDO();
        // WaInfoView is filled inside apply, including its nested WaDetailInfo and WaAttributes,
        // before it is attached to the result.
        val waInfoView = WaInfoView().apply {
            viewType = 156
            title = "新娃早知道"
            waDetailInfo = WaInfoView.WaDetailInfo().apply {
                name =
                    "橘子汽水发发发发发发是发送到发送到发送到发送到发送发大水的发送到发"
                pic =
                    "https://img.example/shop_logo_250_250.jpg"
                // listOf gives a read-only list, unlike the arrayListOf used for preStrongTagList
                // above.
                tagList = listOf(FeatureTag().apply {
                    data = ""
                    type = 111
                })
                shopName = "店铺：样品小铺"
                shopId = "1208987396"
                guide = "去蹲蹲"
                enjoyText = "12222个人已蹲"
                type = 1
                jumpUrl =
                    "https://img.example/shop_logo_250_250.jpg"
                // Here type is a String, while the type set on WaDetailInfo above is an Int.
                waAttributes = WaInfoView.WaAttributes().apply {
                    type = "娃娃"
                    size = "10CM"
                    attribute = "无属性"
                }
            }
        }
        searchWaKeyWordDO.waInfoView = waInfoView
        // Only waInfoView is set; the other fields of SearchWaKeyWordDO keep their defaults.
        return searchWaKeyWordDO
    }


}
