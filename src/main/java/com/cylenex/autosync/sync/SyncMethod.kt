/*
 * Defines the sync directions, each tied to a numeric code, and maps them to menu positions,
 * display strings and JSON. Menu positions come from two fixed arrays, a full list and a two-entry
 * list for read-only folders, and the string-array lookups assume the full list's order. The
 * nested adapter writes the numeric code and reads it back through fromCode, so codes must stay
 * unique and unchanged once stored.
 */
package com.cylenex.autosync.sync

import android.content.Context
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.cylenex.autosync.R
import java.lang.reflect.Type

/**
 * The code is marked transient so reflective Gson handling skips it; JSON carries it only through
 * SyncMethodTypeAdapter.
 */
enum class SyncMethod(@Transient private val syncMethodCode: Int) {
    TWO_WAY(0),

    // Upload methods
    UPLOAD_ONLY(10),
    UPLOAD_THEN_DELETE(11),
    UPLOAD_MIRROR(12),

    // Download methods
    DOWNLOAD_ONLY(20),
    DOWNLOAD_THEN_DELETE(21),
    DOWNLOAD_MIRROR(22);

    /**
     * TWO_WAY counts as both a download and an upload method.
     */
    fun canDownload(): Boolean =
        this == TWO_WAY || this == DOWNLOAD_ONLY || this == DOWNLOAD_MIRROR || this == DOWNLOAD_THEN_DELETE

    fun canUpload(): Boolean =
        this == TWO_WAY || this == UPLOAD_ONLY || this == UPLOAD_MIRROR || this == UPLOAD_THEN_DELETE

    fun toInt(): Int = syncMethodCode

    companion object {
        // For regular folders (full menu)
        private val SYNC_METHODS = arrayOf(
            TWO_WAY,
            UPLOAD_ONLY, UPLOAD_THEN_DELETE, UPLOAD_MIRROR,
            DOWNLOAD_ONLY, DOWNLOAD_THEN_DELETE, DOWNLOAD_MIRROR
        )

        // For read-only folders (restricted menu)
        private val SYNC_METHODS_FOR_READONLY_FOLDER = arrayOf(
            UPLOAD_ONLY,
            UPLOAD_MIRROR
        )

        /**
         * Returns null for a code no entry has, such as 13.
         */
        fun fromCode(code: Int): SyncMethod? =
            entries.find { it.syncMethodCode == code }

        fun getSyncMethodName(context: Context, syncMethod: SyncMethod): String {
            val methodNames = context.resources.getStringArray(R.array.syncMethodNames)
            // Always uses the full-menu position, so R.array.syncMethodNames must list names in
            // SYNC_METHODS order; an index outside the array gives an empty string.
            val index = indexOf(syncMethod, true)
            return if (index in methodNames.indices) methodNames[index] else ""
        }

        fun label(context: Context, syncMethod: SyncMethod): String {
            val displays = context.resources.getStringArray(R.array.displaySyncMethods)
            val index = indexOf(syncMethod, true)
            return if (index in displays.indices) displays[index] else ""
        }

        /**
         * Returns -1 when the method is not in the chosen menu, e.g. TWO_WAY with the read-only
         * menu.
         */
        fun indexOf(syncMethod: SyncMethod, isFullMenu: Boolean): Int {
            val list = if (isFullMenu) SYNC_METHODS else SYNC_METHODS_FOR_READONLY_FOLDER
            for (i in list.indices) {
                if (syncMethod == list[i]) return i
            }
            return -1
        }

        fun fromIndex(index: Int, isFullMenu: Boolean): SyncMethod {
            val list = if (isFullMenu) SYNC_METHODS else SYNC_METHODS_FOR_READONLY_FOLDER
            // Out-of-range positions fall back to the first entry: fromIndex(5, false) gives
            // UPLOAD_ONLY and fromIndex(-1, true) gives TWO_WAY.
            val safeIndex = if (index < 0 || index >= list.size) 0 else index
            return list[safeIndex]
        }
    }

    class SyncMethodTypeAdapter : JsonDeserializer<SyncMethod>, JsonSerializer<SyncMethod> {
        override fun serialize(
            src: SyncMethod,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement = JsonPrimitive(src.syncMethodCode)

        @Throws(JsonParseException::class)
        override fun deserialize(
            json: JsonElement,
            classOfT: Type,
            context: JsonDeserializationContext
        ): SyncMethod {
            // Non-numeric JSON fails here; a numeric code no entry has fails on the next line with
            // JsonParseException.
            val code = json.asInt
            return fromCode(code) ?: throw JsonParseException("Unknown SyncMethod code: $code")
        }
    }
}
