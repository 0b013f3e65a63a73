/*
 * Keeps the startup model that decides whether the scheme is used, stored as JSON in private
 * SharedPreferences under one key. loadModel parses the stored string, keeps the current model
 * when parsing yields null, and falls back to the given default on an exception. syncModel adjusts
 * an incoming model and writes it to storage without touching the in-memory model, so the change
 * only shows after loadModel runs again.
 */
package com.jalnelix.android.lib.startup.api.util

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON

/**
 * 启动配置的加载与同步
 */
object StartUpConfig {
    private const val PREF_KEY: String = "start_up_model"

    //用来检测是否采用方案
    var model: StartUpModel = StartUpModel(false)
        private set

    /**
     * 初始化model
     */
    fun init(application: Application) {
        val defaultModel = StartUpModel(false)
        loadModel(application, defaultModel)
    }

    fun loadModel(application: Application, defaultModel: StartUpModel) {
        try {
            val model = JSON.parseObject(
                application.getSharedPreferences(
                    PREF_KEY,
                    Context.MODE_PRIVATE
                ).getString(PREF_KEY, ""), StartUpModel::class.java
            )
            if (model != null) {
                this.model = model
            }
        } catch (e: Exception) {
            e.printStackTrace()
            this.model = defaultModel
        }
        StartUpLogger.debug("initModel $model")
    }

    /**
     * 按版本和名单调整下发的 model 并保存
     */
    fun syncModel(context: Context, model: StartUpModel?, cUid: String, version: String) {
        if (model == null) return
       if (model==this.model) return
        if (!TextUtils.isEmpty(model.version) && model.version == version) {
            model.open = true
        }

        // The lists are checked after the version match, so a white-listed uid is opened even on a
        // version mismatch, a black-listed uid is closed even when versions match, and a uid in
        // both lists ends up open.
        if (model.whiteList.contains(cUid)) {
            model.open = true
        } else if (model.blackList.contains(cUid)) {
            model.open = false
        }

        context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
            .edit().clear()
            .putString(PREF_KEY, JSON.toJSONString(model))
            .commit()
        StartUpLogger.debug("syncModel $model")
    }

}
