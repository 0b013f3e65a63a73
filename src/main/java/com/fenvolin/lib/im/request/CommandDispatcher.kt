package com.fenvolin.lib.im.request

import com.fenvolin.lib.im.util.IMReportManager
import com.fenvolin.lib.im.util.ImLog
import com.fenvolin.lib.im.util.others.AppUtils2
import org.json.JSONException
import org.json.JSONObject
import melrelor.imdb.ImStorage

/**
 * @description IM push 分发服务
 */
object CommandDispatcher {

    fun onCommand(cmdType: Long, content: String) {
        ImLog.debug("-lz- 收到后台下发命令 $cmdType, $content")
        try {
            val json = JSONObject(content)
            val cmd = json.optInt("cmd")
            val params: JSONObject = json.optJSONObject("params")
            when (cmd) {
                1 -> { // 修复数据库
                    ImLog.debug("-lz- 修复数据库命令")
                }
                2 -> { // 重置联系人
                    ImLog.debug("-lz- 重置联系人命令")
                }
                3 -> { // 重置锚点表
                    ImLog.debug("-lz- 重置锚点表命令")
                }
                4 -> { // 执行sql
                    ImLog.debug("-lz- 执行 sql 语句命令")
                    AppUtils2.executePacket(Runnable { executeSql(params) })
                }
                else -> ImLog.debug("-lz- 暂不支持的命令")
            }
        } catch (e: JSONException) {

        }
    }

    private fun executeSql(params: JSONObject) {
        val sqlType = params.optString("sqlType")
        val sql = params.optString("sql")
        if (sqlType == "query") { // 查询语句
            val types = mutableListOf<String>()
            val jsonArray = params.optJSONArray("type")
            val count = jsonArray.length()
            for (index in 0 until count) {
                val type = jsonArray.optString(index)
                types.add(type)
            }
            val startTime = System.currentTimeMillis()
            val result = ImStorage.queryJsonRows(sql, types)
            ImLog.debug("-lz- $sql 执行结果 $result")
            val tracks = mutableMapOf<String, String>()
            tracks["sql"] = sql
            tracks["sqlResult"] = result.toString()
            val endTime = System.currentTimeMillis()
            tracks["time"] = (endTime - startTime).toString()
            IMReportManager.getInstance().simpleReportWithoutPage("3059",
                "im_cmd_exec_sql", tracks)
        } else {
            val startTime = System.currentTimeMillis()
            val result = ImStorage.execRawSql(sql)
            ImLog.debug("-lz- $sql 执行结果 $result")
            val tracks = mutableMapOf<String, String>()
            tracks["sql"] = sql
            tracks["sqlResult"] = result.toString()
            val endTime = System.currentTimeMillis()
            tracks["time"] = (endTime - startTime).toString()
            IMReportManager.getInstance().simpleReportWithoutPage("3059",
                "im_cmd_exec_sql", tracks)
        }
    }


}
