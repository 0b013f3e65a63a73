package com.fenvolin.qualator.buyer.wxapi

/**
 * 跳小程序弹框的确认和取消，同 LaunchCallback。
 */
interface WxMinProgramListener : LaunchCallback
