/*
 * Writes a URI to NFC tags, reads tag IDs, technology types and NDEF records back as type/data
 * pairs, and checks the device's NFC adapter state. Writer builds one NDEF message and writes it
 * to a tag that is already NDEF-formatted; failing that, it formats a formattable tag with the
 * message, and each path opens and closes its own connection. Reader works from the tag and
 * message extras of a discovery Intent. When no messages came in the Intent, it falls back to the
 * tag's cached NDEF message, then routes each record by its TNF to a decoder. Util only queries
 * the default adapter or opens the system NFC settings.
 */
package com.jalnelix.android.wdb.business.tool

import android.content.Context
import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable
import android.provider.Settings
import android.util.Log
import java.nio.charset.Charset
import java.util.Arrays

/**
 * C端 NFC 工具集，包含通过NFC写卡，读卡，判断NFC状态功能集合
 *
 */
class BuyerNFCUtil {

    /**
     * NFC写卡工具
     */
    object Writer {
        /**
         * 写入NFC数据
         *
         * @param context Context
         * @param intent Intent
         * @param url String
         */
        fun writeNfcData(context: Context, intent: Intent, url: String): Boolean {
            Log.i("BuyerNFCUtil", "start writeNfcData: " + url)
            // The tag comes from the discovery Intent; without it there is nothing to write to, so
            // the method returns false before building any message.
            val tag = intent.getParcelableExtra<Tag?>(NfcAdapter.EXTRA_TAG)
            if (tag == null) {
                Log.e("BuyerNFCUtil", "tag is null")
                return false
            }
            try {
                // The message holds two records: the URI record, then an Android Application
                // Record naming this app's package, so the platform launches this app when the tag
                // is later scanned. An exception while building either record is turned into false
                // by the outer catch.
                val ndefMessage = NdefMessage(
                    NdefRecord.createUri(url),
                    NdefRecord.createApplicationRecord(context.packageName))
                var success = false
                // Ndef is tried first because it writes to an already formatted tag; only when the
                // tag exposes no Ndef technology is NdefFormatable tried, and a tag with neither
                // leaves success false.
                val ndefTag = Ndef.get(tag)
                if (ndefTag != null) {
                    success = writeToNdefTag(ndefTag, ndefMessage)
                } else {
                    val formatableTag = NdefFormatable.get(tag)
                    if (formatableTag != null) {
                        success = formatAndWrite(formatableTag, ndefMessage)
                    } else {
                        Log.e("BuyerNFCUtil", "不支持的标签类型")
                    }
                }
                return success
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("BuyerNFCUtil", "writeNfcData failed: " + e.message)
                return false
            }
        }


        /**
         * Connects, checks writability and capacity, then writes; every exit, including the early
         * false returns and caught exceptions, passes through finally, so the connection is always
         * closed.
         */
        private fun writeToNdefTag(ndef: Ndef, ndefMessage: NdefMessage): Boolean {
            try {
                ndef.connect()
                if (!ndef.isWritable) {
                    Log.e("BuyerNFCUtil", "tag is not writable")
                    return false
                }
                // Capacity is compared with the serialized message size in bytes, so a tag
                // reporting 137 bytes rejects a 150-byte message before any write is attempted.
                if (ndef.getMaxSize() < ndefMessage.byteArrayLength) {
                    Log.e("BuyerNFCUtil", "tag capacity is not enough")
                    return false
                }
                ndef.writeNdefMessage(ndefMessage)
                Log.i("BuyerNFCUtil", "写入成功")
                return true
            } catch (e: Exception) {
                Log.e("BuyerNFCUtil", "写入失败: " + e.message)
                return false
            } finally {
                try {
                    ndef.close()
                } catch (e: Exception) {
                    Log.e("BuyerNFCUtil", "关闭连接失败", e)
                }
            }
        }

        /**
         * Formatting and writing happen in one format call, so a tag that can be formatted but is
         * not yet NDEF ends up holding exactly ndefMessage; any error yields false, and finally
         * closes the connection.
         */
        private fun formatAndWrite(formatable: NdefFormatable, ndefMessage: NdefMessage): Boolean {
            try {
                formatable.connect()
                formatable.format(ndefMessage)
                Log.i("BuyerNFCUtil", "格式化并写入成功")
                return true
            } catch (e: Exception) {
                Log.e("BuyerNFCUtil", "格式化并写入失败: " + e.message)
                return false
            } finally {
                try {
                    formatable.close()
                } catch (e: Exception) {
                    Log.e("BuyerNFCUtil", "关闭连接失败", e)
                }
            }
        }
    }

    /**
     * NFC读卡工具
     */
    object Reader {
        /**
         * 从 NDEF 消息的记录中解析出数据, 以键值对形式返回
         *
         * @param record NDEF 消息中的一个记录
         * @return 键值对, 键为数据类型, 值为数据内容
         */
        private fun parse(record: NdefRecord): Pair<String, String>? {
            // Dispatches by TNF: well-known records may still give null when their type is neither
            // text nor URI, while any other TNF throws, and readNfcData catches that for the whole
            // message.
            val tnf = record.tnf
            return when (tnf) {
                NdefRecord.TNF_WELL_KNOWN -> parseWellKnown(record)
                NdefRecord.TNF_ABSOLUTE_URI -> parseAbsolute(record)
                NdefRecord.TNF_EXTERNAL_TYPE -> parseExternal(record)
                else -> throw IllegalArgumentException("Unknown TNF ${record.tnf}")
            }
        }

        /**
         * TNF_ABSOLUTE_URI 类型的 NDEF 记录解析
         */
        private fun parseAbsolute(ndefRecord: NdefRecord): Pair<String, String> {
            val type = NdefRecord.RTD_URI.toString()
            // For an absolute-URI record the URI itself is carried in the record's type field, not
            // in the payload, so the type bytes are decoded as the data.
            val data = String(ndefRecord.type, Charsets.UTF_8)
            return Pair(type, data)
        }

        /**
         * TNF_EXTERNAL_TYPE 类型的 NDEF 记录解析
         */
        private fun parseExternal(ndefRecord: NdefRecord): Pair<String, String> {
            val payload = ndefRecord.payload
            // The key is the decimal text of the TNF constant, and the whole payload is decoded as
            // UTF-8 without separating any domain or type name.
            val type = NdefRecord.TNF_EXTERNAL_TYPE.toString()
            val data = String(payload, Charsets.UTF_8)
            return Pair(type, data)
        }

        /**
         * TNF_WELL_KNOWN 类型的 NDEF 记录解析
         */
        private fun parseWellKnown(ndefRecord: NdefRecord): Pair<String, String>? {
            if (Arrays.equals(ndefRecord.type, NdefRecord.RTD_TEXT)) {
                // 文本记录
                val type = NdefRecord.RTD_TEXT.toString()
                val data = parseTextRecord(ndefRecord)
                return Pair<String, String>(type, data)
            } else if (Arrays.equals(ndefRecord.type, NdefRecord.RTD_URI)) {
                // URI 记录
                //用于处理属于知名类型的记录
                val payload = ndefRecord.payload
                val uriPrefix = URI_PREFIX_MAP[payload[0]] ?: ""
                val uriSuffix = payload.copyOfRange(1, payload.size)
                val uri = uriPrefix.toByteArray(Charsets.UTF_8) + uriSuffix
                val type = NdefRecord.RTD_URI.toString()
                val data = String(uri, Charsets.UTF_8)
                return Pair(type, data)
            }
            return null
        }

        //将二进制数据中文本记录解析为字符串
        private fun parseTextRecord(record: NdefRecord): String {
            val payload = record.payload
            // The first byte is the status byte: bit 7 selects UTF-16 when set and UTF-8 when
            // clear, and the low six bits give the length of the ASCII language code that follows
            // it.
            val encoding = if ((payload[0].toInt() and 0x80) == 0) "UTF-8" else "UTF-16"
            val languageCodeLength = payload[0].toInt() and 0x3F
            val languageCode = String(
                payload,
                1,
                languageCodeLength,
                Charset.forName("US-ASCII")
            )
            // Text starts after the status byte and the language code; for a payload of 0x02, 'e',
            // 'n', 'H', 'i', the language is "en", the text length is 5 - 2 - 1 = 2, and the
            // result is "Hi".
            val textLength = payload.size - languageCodeLength - 1
            return String(payload, languageCodeLength + 1, textLength, Charset.forName(encoding))
        }

        /**
         * 将二进制数据转换为十六进制字符串
         *
         * @param bytes 二进制数据
         * @return 十六进制字符串
         */
        private fun bytesToHex(bytes: ByteArray): String {
            val sb = StringBuilder()
            for (b in bytes) {
                // Each byte becomes two uppercase hex digits followed by a colon, so the bytes
                // 0x04 and 0xA1 build "04:A1:" before the trailing colon is cut off.
                val hex = String.format("%02X", b)
                sb.append(hex).append(":")
            }
            // 移除最后一个冒号
            val s = sb.toString()
            return s.substring(0, s.length - 1)
        }

        /**
         * Keyed by the identifier code at the start of a well-known URI record's payload, filled
         * once in the object's init block below; codes 0x00 through 0x23 are covered, and 0x00
         * means no prefix.
         */
        private val URI_PREFIX_MAP: MutableMap<Byte?, String?> = HashMap<Byte?, String?>()

        init {
            URI_PREFIX_MAP.put(0x00.toByte(), "")
            URI_PREFIX_MAP.put(0x01.toByte(), "http://www.")
            URI_PREFIX_MAP.put(0x02.toByte(), "https://www.")
            URI_PREFIX_MAP.put(0x03.toByte(), "http://")
            URI_PREFIX_MAP.put(0x04.toByte(), "https://")
            URI_PREFIX_MAP.put(0x05.toByte(), "tel:")
            URI_PREFIX_MAP.put(0x06.toByte(), "mailto:")
            URI_PREFIX_MAP.put(0x07.toByte(), "ftp://anonymous:anonymous@")
            URI_PREFIX_MAP.put(0x08.toByte(), "ftp://ftp.")
            URI_PREFIX_MAP.put(0x09.toByte(), "ftps://")
            URI_PREFIX_MAP.put(0x0A.toByte(), "sftp://")
            URI_PREFIX_MAP.put(0x0B.toByte(), "smb://")
            URI_PREFIX_MAP.put(0x0C.toByte(), "nfs://")
            URI_PREFIX_MAP.put(0x0D.toByte(), "ftp://")
            URI_PREFIX_MAP.put(0x0E.toByte(), "dav://")
            URI_PREFIX_MAP.put(0x0F.toByte(), "news:")
            URI_PREFIX_MAP.put(0x10.toByte(), "telnet://")
            URI_PREFIX_MAP.put(0x11.toByte(), "imap:")
            URI_PREFIX_MAP.put(0x12.toByte(), "rtsp://")
            URI_PREFIX_MAP.put(0x13.toByte(), "urn:")
            URI_PREFIX_MAP.put(0x14.toByte(), "pop:")
            URI_PREFIX_MAP.put(0x15.toByte(), "sip:")
            URI_PREFIX_MAP.put(0x16.toByte(), "sips:")
            URI_PREFIX_MAP.put(0x17.toByte(), "tftp:")
            URI_PREFIX_MAP.put(0x18.toByte(), "btspp://")
            URI_PREFIX_MAP.put(0x19.toByte(), "btl2cap://")
            URI_PREFIX_MAP.put(0x1A.toByte(), "btgoep://")
            URI_PREFIX_MAP.put(0x1B.toByte(), "tcpobex://")
            URI_PREFIX_MAP.put(0x1C.toByte(), "irdaobex://")
            URI_PREFIX_MAP.put(0x1D.toByte(), "file://")
            URI_PREFIX_MAP.put(0x1E.toByte(), "urn:epc:id:")
            URI_PREFIX_MAP.put(0x1F.toByte(), "urn:epc:tag:")
            URI_PREFIX_MAP.put(0x20.toByte(), "urn:epc:pat:")
            URI_PREFIX_MAP.put(0x21.toByte(), "urn:epc:raw:")
            URI_PREFIX_MAP.put(0x22.toByte(), "urn:epc:")
            URI_PREFIX_MAP.put(0x23.toByte(), "urn:nfc:")
        }

        /**
         * 获取 NFC 标签的 ID
         *
         * @param intent  Intent
         * @return NFC 标签的 ID
         */
        fun readNFCTagId(intent: Intent): String {
            // Returns the tag's ID bytes as colon-separated hex, or an empty string when the
            // Intent carries no tag.
            val tag = intent.getParcelableExtra<Tag?>(NfcAdapter.EXTRA_TAG)
            if (tag != null) {
                val tagId = tag.getId()
                return bytesToHex(tagId)
            }
            return ""
        }

        /**
         * 获取 NFC 标签的类型
         *
         * @param intent  Intent
         * @return NFC 标签的类型
         */
        fun readNFCTagType(intent: Intent): String {
            val tag = intent.getParcelableExtra<Tag?>(NfcAdapter.EXTRA_TAG)
            if (tag != null) {
                // Ndef.get returns null for tags without NDEF support, and then the type is empty;
                // otherwise it is the NDEF type string reported by the platform for this tag.
                val ndef: Ndef? = Ndef.get(tag)
                return ndef?.type ?: ""
            }

            return ""
        }

        fun readNfcData(intent: Intent): MutableList<WDNFCData> {
            val nfcDataList: MutableList<WDNFCData> = ArrayList<WDNFCData>()

            val action = intent.getAction()
            // Only the three NFC discovery actions are handled; any other Intent returns the empty
            // list unchanged.
            if (NfcAdapter.ACTION_NDEF_DISCOVERED == action || NfcAdapter.ACTION_TECH_DISCOVERED == action || NfcAdapter.ACTION_TAG_DISCOVERED == action) {
                // 从 Intent 中获取 NDEF 消息数组
                var rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)

                if (rawMessages == null) {
                    // 有些卡片未能通过 Intent 直接提供 NDEF 消息，尝试主动读取
                    rawMessages = getNdefMessages(intent)
                }

                // Records from all messages are appended in message order, then record order;
                // entries that are not NdefMessage instances are skipped without error.
                val messagesLength = if (rawMessages != null) rawMessages.size else 0
                for (i in 0..<messagesLength) {
                    val rawMsg = if (rawMessages != null) rawMessages[i] else null
                    if (rawMsg is NdefMessage) {
                        val ndefMessage = rawMsg
                        try {
                            // 获取 NDEF 消息中的所有记录
                            val records = ndefMessage.getRecords()
                            // 遍历并记录每一个 NDEF 记录
                            for (k in records!!.indices) {
                                val ndefRecord = records[k]
                                // Null results, such as well-known records that are neither text
                                // nor URI, are dropped. An exception from parse ends this
                                // message's loop, so records after it in the same message are not
                                // added, while later messages are still read.
                                val nfcData = parse(ndefRecord)
                                if (null != nfcData) {
                                    nfcDataList.add(
                                        WDNFCData(
                                            nfcData.first,
                                            nfcData.second
                                        )
                                    )
                                    Log.i("BuyerNFCUtil", "BuyerNFCUtil url is " + nfcData.toString())
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            return nfcDataList
        }

        /**
         * 尝试从NFC标签中获取 NDEF 消息
         *
         * @param intent  Intent
         * @return NDEF 消息数组
         */
        private fun getNdefMessages(intent: Intent): Array<NdefMessage?>? {
            val tag = intent.getParcelableExtra<Tag?>(NfcAdapter.EXTRA_TAG)
            if (tag != null) {
                val ndef: Ndef? = Ndef.get(tag)
                if (ndef != null) {
                    try {
                        ndef.connect()
                        // getCachedNdefMessage returns the message the platform read when the tag
                        // was discovered rather than reading the tag again, and it is null when
                        // the tag held none. Any failure is logged and the method returns null,
                        // which readNfcData treats as no messages.
                        val ndefMessage = ndef.getCachedNdefMessage()
                        ndef.close()

                        if (ndefMessage != null) {
                            return arrayOf<NdefMessage?>(ndefMessage)
                        } else {
                            Log.e("BuyerNFCUtil", "没有找到NDEF消息")
                        }
                    } catch (e: Exception) {
                        Log.e("BuyerNFCUtil", "读取NDEF消息失败: " + e.message)
                    }
                }
            }
            return null
        }
    }

    object Util {
        /**
         * 检查设备是否支持 NFC 功能
         */
        fun isNfcSupported(context: Context): Boolean {
            // Supported means only that a default adapter exists; whether NFC is switched on does
            // not affect this result.
            val nfcAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(context)
            val isNfcSupported = nfcAdapter != null
            val isNfcEnabled = if (nfcAdapter != null) nfcAdapter.isEnabled() else false
            return isNfcSupported
        }

        /**
         * 检查 NFC 是否打开
         */
        fun isNfcEnabled(context: Context): Boolean {
            val nfcAdapter: NfcAdapter? =
                NfcAdapter.getDefaultAdapter(context)
            val isNfcSupported = nfcAdapter != null
            val isNfcEnabled: Boolean = (if (nfcAdapter != null) nfcAdapter.isEnabled() else false)
            // A null adapter counts as disabled, so this is true only on a device that has NFC and
            // has it turned on.
            return isNfcSupported && isNfcEnabled
        }

        fun toOpenNfc(context: Context) {
            try {
                // Opens the system NFC settings screen so the user can turn NFC on; if the
                // activity cannot be started, the exception is caught and only printed, and
                // nothing is reported to the caller.
                val intent = Intent(Settings.ACTION_NFC_SETTINGS)
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
