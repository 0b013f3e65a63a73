/*
 * Marker type shared by every JSON-loaded config class.
 */
package com.jalnelix.android.dance.effect.config

interface JsonConfig
