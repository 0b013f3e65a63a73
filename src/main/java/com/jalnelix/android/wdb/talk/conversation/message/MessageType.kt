/*
 * Lists the message kinds with the integer codes carried as msgType, each annotated with the
 * MessageTypeHandler content class for that kind. getByValue maps a code back to its constant, and
 * the content classes shown return their constant from messageType.
 */
package com.jalnelix.android.wdb.talk.conversation.message

enum class MessageType constructor(val value: Int) {

    /**
     * 未支持的文本消息
     */
    @MessageTypeHandler(getMessageContent = TextMessageContent::class)
    UN_SUPPORT_TEXT(-1),

    /**
     * Declaration order does not follow the codes, so ordinal differs from value and lookups must
     * go through getByValue.
     */
    @MessageTypeHandler(getMessageContent = CommonCardMessageContent::class)
    COMMON_CARD(100),

    /**
     * 文本消息类型
     */
    @MessageTypeHandler(getMessageContent = TextMessageContent::class)
    TEXT(0),

    /**
     * 系统消息类型
     */
    @MessageTypeHandler(getMessageContent = SystemMessageContent::class)
    SYSTEM(1),

    /**
     * 图片消息
     */
    @MessageTypeHandler(getMessageContent = ImageMessageContent::class)
    IMAGE(2),

    /**
     * 大表情消息
     */
    @MessageTypeHandler(getMessageContent = BigEmojiMessageContent::class)
    BIG_EMOJI(3),

    @MessageTypeHandler(getMessageContent = GoodCardMessageContent::class)
    GOOD(102),

    @MessageTypeHandler(getMessageContent = FeedCardMessageContent::class)
    FEED(103),

    @MessageTypeHandler(getMessageContent = ShopCardMessageContent::class)
    SHOP(104),

    @MessageTypeHandler(getMessageContent = JoinGroupCardMessageContent::class)
    JOIN_GROUP(105),

    @MessageTypeHandler(getMessageContent = PersonCardMessageContent::class)
    PERSON(106),

    @MessageTypeHandler(getMessageContent = VoteMessageContent::class)
    VOTE(101),

    @MessageTypeHandler(getMessageContent = MilestoneCardContent::class)
    MILESTONE(113),

    @MessageTypeHandler(getMessageContent = ActivityStatusCardContent::class)
    ACTIVITY_STATUS(108),

    @MessageTypeHandler(getMessageContent = TaskListCardContent::class)
    TASK_LIST(109),

    @MessageTypeHandler(getMessageContent = ProgressSummaryCardContent::class)
    PROGRESS_SUMMARY(110),

    @MessageTypeHandler(getMessageContent = FollowRecommendCardContent::class)
    FOLLOW_RECOMMEND(111),

    @MessageTypeHandler(getMessageContent = GeneralCardContent::class)
    GENERAL_CARD(112),
    ;

    companion object {
        /**
         * values() builds a new array on each call, so it is cached once for the lookup loop.
         */
        private val values = MessageType.values()

        /**
         * A linear scan over the 18 codes, each unique, returns the matching constant or null for
         * any code not listed.
         */
        fun getByValue(value: Int): MessageType? {
            for (type in values) {
                if (type.value == value) {
                    return type
                }
            }
            return null
        }
    }
}
