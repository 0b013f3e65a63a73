/*
 * Rewrites an incoming navigation Intent so that topic-detail links open the flutter search result
 * page on the "saying" tab. beforeNavTo stops early on an empty URI or when UserGroupManager's
 * search-topic bucket is off. Otherwise it tests the URI with two matchers:
 * isFlutterTopicDetailUrl for flutter follow-topic pages, and isTopicDetailUrl for topic links
 * found in the path or fragment. On a match, intent.data is rebuilt from transToSearchQuery, which
 * merges the query and fragment parameters into one map. Both tests read the original uri, so when
 * both match, the second rewrite replaces the first.
 */
package com.jalnelix.android.wdb.route.processor

import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.fenvolin.nav.Nav
import com.jalnelix.android.wdb.business.common.usergroup.UserGroupManager

import java.net.URLDecoder

/**
 * Redirects topic detail links to the flutter search result page on the "saying" tab.
 */

class SearchTopicPreProcessor : Nav.NavPreprocessor {

    override fun beforeNavTo(intent: Intent): Boolean {
        val uri = intent.data
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return true
        }
        // This is the feature gate; without the bucket, the intent passes through untouched.
        if (!UserGroupManager.Manager.loadSearchTopicDetailBucket()) {
            return true
        }

        val isFlutterTopicDetailUrl = isFlutterTopicDetailUrl(uri)
        // This requires flutter-path=wdb/follow_topic_feeds literally in the raw query, on top of
        // the looser substring checks in isFlutterTopicDetailUrl.
        if (isFlutterTopicDetailUrl && uri.query?.contains("flutter-path=wdb/follow_topic_feeds") == true) {
            val searchUri = Uri.parse("weidianbuyer://wdb/flutter")
            val searchBuilder = searchUri.buildUpon()
            val searchParams = transToSearchQuery(uri)
            // Every parameter is copied except that the flutter-path value is swapped, so the
            // route changes while tagName, keyword and the rest carry over. Because the source is
            // a HashMap, the parameter order is not fixed.
            for (entry in searchParams.entries) {
                if (entry.key == "flutter-path") {
                    searchBuilder.appendQueryParameter(
                        entry.key,
                        "wdb/search_result"
                    )
                } else {
                    searchBuilder.appendQueryParameter(entry.key, entry.value.toString())
                }
            }
            searchBuilder.appendQueryParameter("tab", "saying")
            intent.data = searchBuilder.build()
        }

        // This checks the original uri, not the intent.data just written above.
        if (isTopicDetailUrl(uri)) {
            val searchParams = transToSearchQuery(uri)
            val searchUri = Uri.parse("weidianbuyer://wdb/flutter")
            val searchBuilder = searchUri.buildUpon()
            searchBuilder.appendQueryParameter(
                "flutter-path",
                "wdb/search_result"
            )
            // Any flutter-path taken from the source URI is appended a second time, after the one
            // added above.
            for (entry in searchParams.entries) {
                searchBuilder.appendQueryParameter(entry.key, entry.value.toString())
            }
            searchBuilder.appendQueryParameter("tab", "saying")
            intent.data = searchBuilder.build()
        }
        // Returns true on every path, including the early exits.
        return true
    }

    private fun isFlutterTopicDetailUrl(uri: Uri): Boolean {
        try {
            val path = uri.path
            val query = uri.query
            if (TextUtils.isEmpty(path)) {
                return false
            }
            // These are plain substring tests, so "tagNameX" or a tagName inside another value
            // also counts.
            if (path == "/flutter" && query?.contains("wdb/follow_topic_feeds") == true && query.contains("tagName")) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun isTopicDetailUrl(uri: Uri): Boolean {
        try {
            var path = uri.path
            val query = uri.query
            if (TextUtils.isEmpty(path)) {
                return false
            }

            // A path hit decides the result from the query alone, and the fragment is then never
            // checked.
            if (path?.contains("tag-feed") == true ||
                path?.contains("tag-topic") == true ||
                path?.contains("topic-detail") == true ||
                path?.contains("follow_topic_feeds") == true ||
                path?.contains("feed_tag_detail") == true
            ) {
                return query?.contains("tagName") == true
            }
            // This covers hash-routed links whose route and parameters sit after '#'; the raw
            // encoded fragment is searched.
            var fragment = uri.encodedFragment
            if (fragment?.contains("tag-feed") == true ||
                fragment?.contains("tag-topic") == true ||
                fragment?.contains("topic-detail") == true ||
                fragment?.contains("follow_topic_feeds") == true ||
                fragment?.contains("feed_tag_detail") == true
            ) {
                return fragment.contains("tagName")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun transToSearchQuery(uri: Uri): Map<String, Any> {
        val map = HashMap<String, Any>()
        try {
            // Working on the encoded query means an escaped '&' or '=' inside a value does not
            // split it before decoding.
            val query = uri.encodedQuery
            if (TextUtils.isEmpty(query)) {
                return map
            }
            // Only exact key=value pairs are kept, so "a" and "a=b=c" are dropped. Other values
            // are decoded.
            query?.split("&")?.forEach { para ->
                val entry = para.split("=")
                if (entry.size == 2) {
                    // tagName is decoded, given a leading '#' if it lacks one, and stored under
                    // both tagName and keyword; for example, tagName=abc and tagName=%23abc both
                    // give "#abc".
                    if (entry[0] == "tagName") {
                        var value = URLDecoder.decode(entry[1], "UTF-8")
                        if (!value.startsWith("#")) {
                            value = "#${value}"
                            map[entry[0]] = value
                        }
                        map["keyword"] = value
                        map[entry[0]] = value
                    } else {
                        // For duplicate keys, the last value wins.
                        map[entry[0]] = Uri.decode(entry[1])
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val fragment = uri.encodedFragment
            if (!TextUtils.isEmpty(fragment)) {
                // Only the text after the first '?' in the fragment is parsed; a fragment without
                // '?' adds nothing.
                if (fragment!!.contains("?")) {
                    val newFragment = fragment.substring(
                        fragment.indexOf("?") + 1,
                        fragment.length
                    )

                    // Fragment pairs are split at the first '=' only, so unlike the query loop,
                    // "a=b=c" keeps key a with value "b=c".
                    newFragment.split("&".toRegex()).dropLastWhile {
                        it.isEmpty()
                    }.forEach { para ->
                        val entry = para.split("=".toRegex(), 2)
                        // A pair without '=' is skipped.
                        if (entry.size == 2) {
                            // This runs after the query loop, so fragment values overwrite
                            // same-named query keys; a fragment tagName gets no '#' and sets no
                            // keyword.
                            map[entry[0]] = Uri.decode(entry[1])
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // If an exception is thrown, the map holds whatever was parsed before it.
        return map
    }
}
