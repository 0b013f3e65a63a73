package com.jalnelix.android.wdb.business.tool

import java.io.Serializable

/** One record read from an NFC tag: its record type and its text or uri. */
data class WDNFCData(val type: String, val value: String) : Serializable
