package com.jalnelix.android.lib.media.create.identifypic.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.jalnelix.android.lib.media.create.identifypic.fragment.IdentifyTakePhotoFragmentOverlay
import com.jalnelix.android.lib.media.create.qrcode.WdCreativeQrCodeFragmentOverlayOverlay

/**
 * 识别相机列表
 *
 * @param activity Activity
 * @param arguments 参数
 */
class IdentifyPagerAdapter(activity: FragmentActivity, private val arguments: Bundle?) : FragmentStateAdapter(activity) {

    /**
     * 页面类型和Fragment的映射
     */
    private val fragmentFactories: Map<Int, () -> Fragment?> = mapOf(
            PageType.PAGE_IDENTIFY to { IdentifyTakePhotoFragmentOverlay().apply { setArguments(this@IdentifyPagerAdapter.arguments) } },
            PageType.PAGE_QR_CODE to { WdCreativeQrCodeFragmentOverlayOverlay().apply { setArguments(this@IdentifyPagerAdapter.arguments) } }
    )

    /**
     * 获取总条目数
     *
     * @return 总条目数
     */
    override fun getItemCount(): Int = fragmentFactories.size

    /**
     * 创建对应position的fragment
     *
     * @param position 指定位置
     * @return 返回指定位置的Fragment对象
     */
    override fun createFragment(position: Int): Fragment = fragmentFactories[position]?.invoke() ?: throw IndexOutOfBoundsException()

}
