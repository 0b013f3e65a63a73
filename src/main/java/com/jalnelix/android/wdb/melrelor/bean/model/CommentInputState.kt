package com.jalnelix.android.wdb.melrelor.bean.model

import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean

/**
 * 评论输入状态
 * <p>
 * 用于统一管理评论输入框的状态，包括输入文本和回复目标。
 * 采用不可变对象设计，状态变更通过创建新对象实现。
 * </p>
 *
 * @see com.jalnelix.android.wdb.melrelor.bean.result.CommentBean 回复目标类型
 */
data class CommentInputState(
    /** 回复目标评论，null 表示非回复状态 */
    private val replyTarget: CommentBean?,
    /** 输入文本内容 */
    val inputText: String
) {

    // ==================== 工厂方法 ====================
    companion object {

        /**
         * 创建空的输入状态
         * @return 空状态实例
         */
        @JvmStatic
        fun empty(): CommentInputState {
            return create(null, "")
        }

        /**
         * 创建输入状态
         * @param replyTarget 回复目标评论（null 表示非回复状态）
         * @param inputText 输入文本内容
         * @return 新的状态实例
         */
        @JvmStatic
        fun create(replyTarget: CommentBean?, inputText: String): CommentInputState {
            return CommentInputState(replyTarget, inputText)
        }

        /**
         * 创建状态（仅文本）
         * @param text 输入文本内容
         * @return 新的状态实例
         */
        @JvmStatic
        fun createFromText(text: String): CommentInputState {
            return create(null, text)
        }
    }

    // ==================== 状态查询 ====================

    /**
     * 是否存在回复目标
     * @return true 表示处于回复状态，false 表示非回复状态
     */
    fun hasReplyTarget(): Boolean = replyTarget != null

    // ==================== 状态变更 ====================
    // 通过拷贝实现，不直接修改原对象

    /**
     * 创建带回复目标的状态
     * @param replyTarget 回复目标评论
     * @return 新的状态实例，保留原有文本内容
     */
    fun withReplyTarget(replyTarget: CommentBean): CommentInputState {
        return copy(replyTarget = replyTarget)
    }

    /**
     * 创建带新文本的状态
     * @param newInputText 新的文本内容
     * @return 新的状态实例，保留原有回复目标
     */
    fun withInputText(newInputText: String): CommentInputState {
        return copy(inputText = newInputText)
    }

    // ==================== 回复目标信息获取 ====================

    /**
     * 获取回复目标用户名
     * @return 被回复用户的用户名，无回复目标时返回 null
     */
    fun getReplyUserName(): String? = replyTarget?.fromUserName

    /**
     * 获取回复目标用户ID
     * @return 被回复用户的用户ID，无回复目标时返回 null
     */
    fun getReplyUserId(): String? = replyTarget?.fromUserId

    /**
     * 获取回复目标评论组ID
     * @return 被回复评论的组ID，无回复目标时返回 null
     */
    fun getReplyGroupId(): String? {
        // 优先使用原始组ID，否则使用当前组ID
        return replyTarget?.originalGroupId ?: replyTarget?.groupId
    }



    // ==================== 显示文本处理 ====================

    /**
     * 获取完整的显示文本
     * <p>
     * 格式说明：
     * - 有回复目标：  回复目标名: 输入文本
     * - 无回复目标：  输入文本
     * </p>
     * @return 完整的显示文本
     */
    fun toDisplayText(): String {
        val target = replyTarget ?: return inputText
        return buildString {
            append(target.name)
            append(": ")
            if (inputText.isNotEmpty()) {
                append(inputText)
            }
        }
    }
}
