package com.cylenex.autosync.sync

/** Why a sync runs: scheduled autosync, started by the user (or a shortcut/automation), or instant upload. */
enum class SyncMode { NORMAL_SYNC, MANUAL_SYNC, INSTANT_UPLOAD_SYNC }
