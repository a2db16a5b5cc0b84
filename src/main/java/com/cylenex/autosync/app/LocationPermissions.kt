package com.cylenex.autosync.app

/** The location checks the main screen makes before asking for access to the Wi-Fi name. */
object LocationPermissions {
    /**
     * Each call asks LocationPermissionState afresh, so nothing is cached here.
     */
    fun isLocationAccessGranted() = LocationPermissionState.isLocationPermissionGranted()
    fun isBackgroundLocationAccessGranted() = LocationPermissionState.isBackgroundLocationGranted()
    fun isLocationServiceEnabled() = LocationPermissionState.isLocationEnabled()
}
