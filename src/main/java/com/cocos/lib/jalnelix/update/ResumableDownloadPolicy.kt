/*
 * Decides how a resumable download proceeds: whether to ask for a byte range, how to react to the
 * HTTP status, and how to name the stored file.
 */
package com.cocos.lib.jalnelix.update

import java.security.MessageDigest
import kotlin.jvm.JvmStatic

object ResumableDownloadPolicy {
    private object HttpStatus {
        const val HTTP_OK = 200
        const val HTTP_PARTIAL_CONTENT = 206
        const val HTTP_RANGE_NOT_SATISFIABLE = 416
    }

    /**
     * A range is requested only when bytes are already stored; zero or negative counts start
     * fresh.
     */
    @JvmStatic
    fun shouldRequestRange(partialBytes: Long): Boolean = partialBytes > 0L

    @JvmStatic
    fun decideResponse(code: Int): ResumableDownloadResponseAction {
        // 206 appends to the partial data; 200 means a full body arrived, so restart; 416 clears
        // partial data and retries fully; others fail.
        return when (code) {
            HttpStatus.HTTP_PARTIAL_CONTENT -> ResumableDownloadResponseAction.APPEND_PARTIAL
            HttpStatus.HTTP_OK -> ResumableDownloadResponseAction.RESTART_FULL
            HttpStatus.HTTP_RANGE_NOT_SATISFIABLE -> ResumableDownloadResponseAction.CLEAR_PARTIAL_AND_RETRY_FULL
            else -> ResumableDownloadResponseAction.FAIL
        }
    }

    /**
     * Example: gameId "my game" with a null version gives "update_my_game_unknown_" plus 16 hex
     * characters.
     */
    @JvmStatic
    fun baseName(gameId: String, remoteVersion: String?, url: String): String {
        val version = remoteVersion?.takeIf { it.isNotEmpty() } ?: "unknown"
        return "update_${sanitizePathSegment(gameId)}_${sanitizePathSegment(version)}_${sha256Prefix(url)}"
    }

    @JvmStatic
    fun sanitizePathSegment(value: String): String {
        return value.replace(Regex("[^A-Za-z0-9._-]"), "_")
    }

    /**
     * Hex-encodes the SHA-256 digest, two lowercase digits per byte, keeping the first 16
     * characters.
     */
    private fun sha256Prefix(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        return digest.digest(input.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
            .take(16)
    }
}
