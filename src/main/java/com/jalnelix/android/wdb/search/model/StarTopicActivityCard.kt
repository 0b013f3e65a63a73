/*
 * Models an activity card that shows one large module and a list of smaller modules. Each module
 * carries an integer status and an integer view-type code taken from the companion constants.
 * Display text, image URLs and colours are plain strings, and the sample data gives colours as
 * "#RRGGBB" hex. The companion also has factory methods that build filled sample modules, which
 * getTest assembles into one complete card. The card and both module classes implement
 * Serializable.
 */
package com.jalnelix.android.wdb.search.model

import com.jalnelix.android.wdb.search.model.response.productsearch.RespSearchItemResult

import java.io.Serializable

class StarTopicActivityCard : Serializable {
    /**
     * Null until assigned; getTest fills it with the going pixel sample.
     */
    var bigModuleView: BigModuleView? = null
    var smallModuleViews: List<SmallModuleView>? = null

    companion object {
        /**
         * Status codes stored in the status field of both module classes. Status_Readying equals
         * the Int default 0, so an unset status reads as readying.
         */
        const val Status_Readying = 0
        const val Status_Going = 1
        const val Status_Finished = 2
        const val Status_Failed = 3


        /**
         * View-type codes written to viewType. The values are distinct but not in declaration
         * order: Circle is 0x96 while SelfDefine is 0x95.
         */
        const val ViewType_Pixel = 0x90
        const val ViewType_Banner = 0x91
        const val ViewType_Screen = 0x92
        const val ViewType_Surround = 0x93
        const val ViewType_Pk = 0x94
        const val ViewType_Circle = 0x96
        const val ViewType_SelfDefine = 0x95
        const val ViewType_PictureCard = 0x9d

        /**
         * Builds a full sample card from the going pixel big module and seven small modules in a
         * fixed order: ready, going, failed and finished screen cards, then the surround, circle
         * and PK cards.
         */
        fun getTest(): StarTopicActivityCard {

            val data = StarTopicActivityCard()
            data.bigModuleView = getGoingBigPixel()
            data.smallModuleViews = listOf(getReadingSreen(), getGoingSreen(), getFailedSreen(), getFinishedSreen(), getSurrounding(), getCircle(), getPk())
            return data
        }


        /**
         * Returns a new theme with four colour strings set; the return type is nullable, but it
         * never returns null.
         */
        fun getThemData(): RespSearchItemResult.ThemeData? {
            val data = RespSearchItemResult.ThemeData()
            data.mainStartBgColor = "#67C258"
            data.mainEndBgColor = "#FFE4C2"
            data.tabSelectedColor = "#007C12"
            data.tabUnselectedColor = "#FFFFFF"
            return data
        }

        /**
         * Banner big module that sets only view type, image, status and participation text; its
         * title, button and colour fields stay null.
         */
        fun getDefined(): BigModuleView {
            val data = BigModuleView()
            data.viewType = ViewType_Banner
            data.imageUrl = "https://img.example/sample_898_898.jpg"
            data.status = Status_Going
            data.participateDes = "30.2万人创作中"
            return data
        }


        /**
         * Going pixel module. Unlike the ready sample it has no start time, and it sets one avatar
         * but two creator names, so the two lists need not be the same length.
         */
        fun getGoingBigPixel(): BigModuleView {
            val data = BigModuleView()
            data.title = "王一博像素画创作发发发发发发发发发发发发"
            data.status = Status_Going
            data.participateDes = "30.2万人创作中中中中中中中中中中中"
            data.btnText = "点击进入创作室"
            data.imageUrl = "https://img.example/sample_898_898.jpg"
            data.btnStartBgColor = "#4CF200"
            data.btnEndBgColor = "#B5E100"


            data.creatorAvatarList = listOf("https://img.example/sample_898_898.jpg")
            data.currentCreatorList = listOf("Tomas", "陈星星星")


            data.viewType = ViewType_Pixel
            data.startBgColor = "#4CF2FF"
            data.endBgColor = "#B5E1FF"
            data.textBgColor = "#FFFFFF"
            return data
        }

        /**
         * Readying variant, and the only big-module sample that sets startTime, which is a
         * preformatted display string rather than a timestamp.
         */
        fun getReadyPixel(): BigModuleView {
            val data = BigModuleView()
            data.title = "王一博像素画创作"
            data.status = Status_Readying
            data.participateDes = "633万人已预约"
            data.startTime = "5月9日 9：00开始"
            data.btnText = "立即预约"
            data.textBgColor = "#ffffff"
            data.btnStartBgColor = "#333333"
            data.btnEndBgColor = "#333333"
            data.startBgColor = "#9A73FF"
            data.endBgColor = "#C5A3FF"
            data.imageUrl = "https://img.example/sample_898_898.jpg"

            data.creatorAvatarList = listOf("https://img.example/sample_898_898.jpg", "https://img.example/sample_898_898.jpg")
            data.currentCreatorList = listOf("Tomas", "陈星星星", "Tomddddas", "陈星ddddd星星")
            data.viewType = ViewType_Pixel
            return data
        }

        /**
         * Finished variant; its creator and avatar lists are left null.
         */
        fun getFinishedPixel(): BigModuleView {
            val data = BigModuleView()
            data.title = "王一博像素画创作"
            data.status = Status_Finished
            data.participateDes = "633万人已参加"
            data.btnText = "点击查看像素画"

            data.textBgColor = "#ffffff"
            data.btnStartBgColor = "#333333"
            data.btnEndBgColor = "#333333"
            data.startBgColor = "#9A73FF"
            data.endBgColor = "#C5A3FF"
            data.imageUrl = "https://img.example/sample_898_898.jpg"
            data.viewType = ViewType_Pixel
            return data
        }

        /**
         * The circle card is the only small sample that sets memberAvatarList and numberOfMembers;
         * both of its button colours are the same.
         */
        fun getCircle(): SmallModuleView {
            val data = SmallModuleView()
            data.viewType = ViewType_Circle
            data.title = "哈哈哈圈子"
            data.name = "王一博周边圈"
            data.imageUrl = "https://img.example/sample_898_898.jpg"
            data.memberAvatarList = listOf(
                    "https://img.example/sample_898_898.jpg",
                    "https://img.example/sample_898_898.jpg"
            )
            data.numberOfMembers = "15.3万人"
            data.btnText = "进入圈子"
            data.btnEndBgColor = "#ff1f50"
            data.btnStartBgColor = "#ff1f50"
            return data
        }


        /**
         * The PK card sets no imageUrl, so that field stays null.
         */
        fun getPk(): SmallModuleView {
            val data = SmallModuleView()
            data.viewType = ViewType_Pk
            data.title = "i-DNA答题PK"
            data.name = "英雄联盟总决赛 王一博表演的节目是？"
            data.btnText = "参与PK"
            data.btnEndBgColor = "#ff1f50"
            data.btnStartBgColor = "#FFFFFF"
            return data
        }

        fun getSurrounding(): SmallModuleView {
            val data = SmallModuleView()
            data.viewType = ViewType_Surround
            data.title = "0元领周边"
            data.name = "王一博杂志一份"
            data.imageUrl = "https://img.example/sample_898_898.jpg"
            data.btnText = "免费领取"
            data.btnEndBgColor = "#FF54AC"
            data.btnStartBgColor = "#FFFFFF"
            return data
        }

        /**
         * The four screen samples share viewType Screen and differ in status. This readying one
         * sets startTime and leaves participateProgress at its default 0f.
         */
        fun getReadingSreen(): SmallModuleView {
            val data = SmallModuleView()
            data.viewType = ViewType_Screen
            data.title = "解锁王一博线下大屏"
            data.startTime = "5月2日 12:00"
            data.status = Status_Readying
            data.imageUrl = "https://img.example/sample_898_898.jpg"
            data.btnText = "未开始"
            data.btnEndBgColor = "#4CF200"
            data.btnStartBgColor = "#B5E100"

            return data
        }

        /**
         * Going screen, with progress 5f and a remaining-count text.
         */
        fun getGoingSreen(): SmallModuleView {
            val data = SmallModuleView()
            data.viewType = ViewType_Screen
            data.title = "解锁王一博线下大屏"
            data.participateProgress = 5f
            data.status = Status_Going
            data.participateDes = "还差20.3万人"
            data.imageUrl = "https://img.example/sample_898_898.jpg"
            data.btnText = "参与解锁"
            data.btnEndBgColor = "#4CF200"
            data.btnStartBgColor = "#FF1F50"

            return data
        }

        /**
         * The finished and failed screens both use progress 60f, so status, not progress, tells
         * them apart.
         */
        fun getFinishedSreen(): SmallModuleView {
            val data = SmallModuleView()
            data.viewType = ViewType_Screen
            data.title = "解锁线下大屏"
            data.participateProgress = 60f
            data.status = Status_Finished
            data.participateDes = "334444人已参与"
            data.imageUrl = "https://img.example/sample_898_898.jpg"
            data.btnText = "解锁成功"
            data.btnEndBgColor = "#4CF200"
            data.btnStartBgColor = "#B5E100"
            return data
        }

        fun getFailedSreen(): SmallModuleView {
            val data = SmallModuleView()
            data.viewType = ViewType_Screen
            data.title = "解锁线下大屏"
            data.participateProgress = 60f
            data.status = Status_Failed
            data.participateDes = "22323232.4万人已经参与"
            data.imageUrl = "https://img.example/sample_898_898.jpg"
            data.btnText = "已结束"
            data.btnEndBgColor = "#4CF200"
            data.btnStartBgColor = "#B5E100"
            return data
        }
    }

    /**
     * Three singleton states; the module classes store Int status codes, not these objects.
     */
    sealed class BigModuleStatus {
        object Going : BigModuleStatus()
        object Reading : BigModuleStatus()
        object Finished : BigModuleStatus()
    }

    class BigModuleView : Serializable {
        var status: Int = 0
        /**
         * Defaults to 0, which matches none of the ViewType_ codes.
         */
        var viewType: Int = 0
        var jumpUrl: String? = null
        var title: String? = null
        var startTime: String? = null
        var imageUrl: String? = null
        var participateDes: String? = null
        var btnText: String? = null
        var startBgColor: String? = null
        var endBgColor: String? = null
        var btnStartBgColor: String? = null
        var btnEndBgColor: String? = null
        var textBgColor: String? = null
        /**
         * In the samples the two lists have different lengths: one avatar with two names, and two
         * avatars with four names.
         */
        var creatorAvatarList: List<String>? = null
        var currentCreatorList: List<String>? = null
    }

    class SmallModuleView : Serializable {
        var status: Int = 0
        var viewType: Int = 0
        var jumpUrl: String? = null
        var title: String? = null
        var name: String? = null
        var imageUrl: String? = null
        var participateDes: String? = null
        var numberOfMembers: String? = null
        /**
         * Set to 0f, 5f or 60f in the samples; the shown code puts no bound on its range.
         */
        var participateProgress: Float = 0f
        var startTime: String? = null
        var btnText: String? = null
        var startBgColor: String? = null
        var endBgColor: String? = null
        var btnStartBgColor: String? = null
        var btnEndBgColor: String? = null
        var textBgColor: String? = null
        var memberAvatarList: List<String>? = null
        /**
         * Defaults to 0; none of the factory methods sets it.
         */
        var cardNum: Int = 0
    }
}
