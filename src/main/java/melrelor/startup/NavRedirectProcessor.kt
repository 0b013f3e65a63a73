/*
 * Rewrites a navigation intent before dispatch when its flutter-path query mentions feed_detail
 * and it carries a non-empty typeVideo. It returns true whether or not the rewrite happened.
 */
package melrelor.startup

import android.content.Intent
import android.net.Uri
import android.util.Log
import com.fenvolin.nav.Nav

/**
 * nav中间处理者，会在nav前拦截，进行路由的跳转
 */
class NavRedirectProcessor : Nav.NavPreprocessor {
    override fun beforeNavTo(intent: Intent?): Boolean {
        try {
            val uri = intent?.data
            uri?.let {uri ->
                val flutterPath = uri.getQueryParameter("flutter-path")
                if (flutterPath != null) {
                    if (flutterPath.contains("feed_detail")) {
                        val typeVideo = uri.getQueryParameter("typeVideo")
                        if (typeVideo != null && typeVideo.isNotEmpty()) {
                            //执行跳转路由的替换
                            val uriStr = uri.toString()
                            // replace acts on the whole URI string, so every feed_detail
                            // occurrence changes, not only the one in flutter-path.
                            val afterUri = uriStr.replace("feed_detail", "video_list")
                            Log.i("NavRedirectProcessor", "after uri: $afterUri")
                            intent?.setData(Uri.parse(afterUri))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    companion object {
        const val TAG = "NavRedirectProcessor"
    }
}
