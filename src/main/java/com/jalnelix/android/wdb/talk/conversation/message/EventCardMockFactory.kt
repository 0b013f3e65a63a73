/*
 * Builds demonstration instances of every event card type for previewing layouts. Each mock
 * creates its card with an empty message body and then assigns a freshly built msgDetail map whose
 * keys are the ones the card classes read. Repeated calls therefore never share a map, and a
 * caller may change one result without touching another. All milestone mocks go through
 * buildMilestoneCard, which fixes the jump link, button text, milestone fields and animation link,
 * and varies only title, subtitle, image, crop flag and style. The object holds no mutable state,
 * so the calls can happen in any order.
 */
package com.jalnelix.android.wdb.talk.conversation.message

/**
 * 面向开发环境的活动卡片 mock 工厂。
 *
 * 构造新增卡片的演示数据，便于联调/预览排版。
 */
object EventCardMockFactory {

    /**
     * The empty body string carries no data. Every field this card shows comes from the msgDetail
     * map set inside apply, here the common keys plus activityName and activityStat.
     */
    fun mockActivityStatusCard(): ActivityStatusCardContent = ActivityStatusCardContent("").apply {
        msgDetail = hashMapOf(
            "title" to "活动即将开始",
            "subTitle" to "王俊凯20岁生日应援蛋糕活动将于明天开始",
            "image" to "https://test-img.example/daily_login300010590-045b00000182d305bb320a256790_387_387.jpg",
            "jumpUrl" to "https://h5.example/m/activity/cake",
            "btnText" to "查看活动",
            "activityName" to "王俊凯生日蛋糕",
            "activityStat" to "即将开始"
        )
    }

    /**
     * This is the only milestone mock with imgStyle 1. Every card from mockMilestoneCards uses 2,
     * so this one covers the other style with a square image shown uncropped.
     */
    fun mockMilestoneCard(): MilestoneCardContent {
        return buildMilestoneCard(
            title = "恭喜达成三层蛋糕",
            subTitle = "大家太棒了，继续加油冲四层！",
            image = MILESTONE_IMAGE_SQUARE,
            imgCrop = false,
            imgStyle = 1
        )
    }

    /**
     * 庆典卡片 mock（多场景示例）：返回方图、竖图、横图各自完整展示与裁剪展示的六张卡片。
     */
    fun mockMilestoneCards(): List<MilestoneCardContent> {
        // The order is a 2×3 grid. The first three cards are square, portrait and landscape with
        // imgCrop false, and the next three are the same images with imgCrop true, so each shape
        // can be compared whole and cropped.
        return listOf(
            // --- 完整展示（imgCrop=false） ---
            buildMilestoneCard(
                title = "庆典卡片-方图完整展示",
                subTitle = "200x200 方图，完整展示，不裁剪。",
                image = MILESTONE_IMAGE_SQUARE,
                imgCrop = false,
                imgStyle = 2
            ),
            buildMilestoneCard(
                title = "庆典卡片-竖图完整展示",
                subTitle = "1320x1744 竖图，完整展示，不裁剪。",
                image = MILESTONE_IMAGE_PORTRAIT,
                imgCrop = false,
                imgStyle = 2
            ),
            buildMilestoneCard(
                title = "庆典卡片-横图完整展示",
                subTitle = "1017x584 横图，完整展示，不裁剪。",
                image = MILESTONE_IMAGE_LANDSCAPE,
                imgCrop = false,
                imgStyle = 2
            ),

            // --- 裁剪展示（imgCrop=true） ---
            buildMilestoneCard(
                title = "庆典卡片-方图裁剪展示",
                subTitle = "200x200 方图，1:1 容器，居中裁剪。",
                image = MILESTONE_IMAGE_SQUARE,
                imgCrop = true,
                imgStyle = 2
            ),
            buildMilestoneCard(
                title = "庆典卡片-竖图裁剪展示",
                subTitle = "1320x1744 竖图，3:4 容器，居中裁剪。",
                image = MILESTONE_IMAGE_PORTRAIT,
                imgCrop = true,
                imgStyle = 2
            ),
            buildMilestoneCard(
                title = "庆典卡片-横图裁剪展示",
                subTitle = "1017x584 横图，4:3 容器，居中裁剪。",
                image = MILESTONE_IMAGE_LANDSCAPE,
                imgCrop = true,
                imgStyle = 2
            )
        )
    }

    /**
     * Only these five parameters differ between milestone mocks. Changing a literal inside the map
     * changes every milestone card at once.
     */
    private fun buildMilestoneCard(
        title: String,
        subTitle: String,
        image: String,
        imgCrop: Boolean,
        imgStyle: Int
    ): MilestoneCardContent = MilestoneCardContent("").apply {
        // The map mixes value types. milestoneType and imgStyle are Int, imgCrop is Boolean and
        // the rest are String, so a reader that casts a key to another type gets nothing for it.
        msgDetail = hashMapOf(
            "title" to title,
            "subTitle" to subTitle,
            "image" to image,
            "jumpUrl" to "https://h5.example/m/activity/cake",
            "btnText" to "查看详情",
            "milestoneType" to 1,
            "milestoneValue" to "三层蛋糕",
            "animUrl" to "https://h5-pre.example/m/animation-page/#/confetti",
            "imgCrop" to imgCrop,
            "imgStyle" to imgStyle
        )
    }

    /**
     * taskList holds plain Maps with taskName, labelText and status. The entries use status values
     * 1 and 0 so both states appear. labelColor is a single hex colour string for the whole card.
     */
    fun mockTaskListCard(): TaskListCardContent = TaskListCardContent("").apply {
        msgDetail = hashMapOf(
            "title" to "今日任务清单",
            "subTitle" to "完成以下任务可获得额外积分",
            "jumpUrl" to "https://h5.example/m/activity/task",
            "btnText" to "去完成",
            "labelColor" to "#FF6B00",
            "taskList" to listOf(
                mapOf("taskName" to "分享活动到朋友圈", "labelText" to "+50", "status" to 1),
                mapOf("taskName" to "邀请3位好友加入", "labelText" to "+100", "status" to 0),
                mapOf("taskName" to "完成今日签到", "labelText" to "+10", "status" to 1)
            )
        )
    }

    /**
     * imageList holds twelve copies of the same URL. This exercises how the card lays out a long
     * image row without depending on distinct images.
     */
    fun mockProgressSummaryCard(): ProgressSummaryCardContent = ProgressSummaryCardContent("").apply {
        msgDetail = hashMapOf(
            "title" to "今日梓渝生日蛋糕进度总结",
            "subTitle" to "当前厨力值1345万！总进度1245242/120000000，距离五层蛋糕还剩24798万！感谢今日TOP10小可爱，每一份努力都在让蛋糕更甜，明天继续一起冲呀！",
            "jumpUrl" to "https://h5.example/m/activity/summary",
            "btnText" to "查看排行",
            "labelText" to "梓渝生日蛋糕",
            "labelColor" to "#7B61FF",
            "imageList" to listOf(
                "https://test-img.example/daily_login300010590-045b00000182d305bb320a256790_387_387.jpg",
                "https://test-img.example/daily_login300010590-045b00000182d305bb320a256790_387_387.jpg",
                "https://test-img.example/daily_login300010590-045b00000182d305bb320a256790_387_387.jpg",
                "https://test-img.example/daily_login300010590-045b00000182d305bb320a256790_387_387.jpg",
                "https://test-img.example/daily_login300010590-045b00000182d305bb320a256790_387_387.jpg",
                "https://test-img.example/daily_login300010590-045b00000182d305bb320a256790_387_387.jpg",
                "https://test-img.example/daily_login300010590-045b00000182d305bb320a256790_387_387.jpg",
                "https://test-img.example/daily_login300010590-045b00000182d305bb320a256790_387_387.jpg",
                "https://test-img.example/daily_login300010590-045b00000182d305bb320a256790_387_387.jpg",
                "https://test-img.example/daily_login300010590-045b00000182d305bb320a256790_387_387.jpg",
                "https://test-img.example/daily_login300010590-045b00000182d305bb320a256790_387_387.jpg",
                "https://test-img.example/daily_login300010590-045b00000182d305bb320a256790_387_387.jpg"
            )
        )
    }

    /**
     * Each userList entry uses the keys and value types that
     * FollowRecommendCardContent.getUserList casts to, with followed as a real Boolean. Only the
     * second user is already followed, so both button states show.
     */
    fun mockFollowRecommendCard(): FollowRecommendCardContent = FollowRecommendCardContent("").apply {
        msgDetail = hashMapOf(
            "title" to "这些小伙伴也在参与活动",
            "subTitle" to "关注他们，一起为偶像加油",
            "jumpUrl" to "https://h5.example/m/activity/follow",
            "btnText" to "查看更多",
            "userList" to listOf(
                mapOf("userId" to "10001", "userName" to "小明", "userImage" to "https://test-img.example/daily_login300010590-045b00000182d305bb320a256790_387_387.jpg", "desc" to "贡献了200积分", "followed" to false),
                mapOf("userId" to "10002", "userName" to "小红", "userImage" to "https://test-img.example/daily_login300010590-045b00000182d305bb320a256790_387_387.jpg", "desc" to "贡献了150积分", "followed" to true),
                mapOf("userId" to "10003", "userName" to "小刚", "userImage" to "https://test-img.example/daily_login300010590-045b00000182d305bb320a256790_387_387.jpg", "desc" to "贡献了100积分", "followed" to false)
            )
        )
    }

    /**
     * This mock carries only the five common fields: title, subtitle, image, jump link and button
     * text. It adds no type-specific keys.
     */
    fun mockGeneralCard(): GeneralCardContent = GeneralCardContent("").apply {
        msgDetail = hashMapOf(
            "title" to "活动问卷调查",
            "subTitle" to "参与问卷可获得额外奖励",
            "image" to "https://test-img.example/daily_login300010590-045b00000182d305bb320a256790_387_387.jpg",
            "jumpUrl" to "https://h5.example/m/activity/survey",
            "btnText" to "去填写"
        )
    }

    // 方图、竖图、横图三种比例的示例图片：
    private const val MILESTONE_IMAGE_SQUARE = "https://img.example/img-44660000019db9b8826e0a81347d-unadjust_1116_1116.png"
    private const val MILESTONE_IMAGE_PORTRAIT = "https://img.example/img-306a0000019db9b8970c0a2102c5-unadjust_1000_1840.png"
    private const val MILESTONE_IMAGE_LANDSCAPE = "https://img.example/img-5ccb0000019db9b8a7de0a2103bd-unadjust_1515_800.png"
}
