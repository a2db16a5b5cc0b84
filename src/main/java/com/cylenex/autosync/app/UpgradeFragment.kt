package com.cylenex.autosync.app

/** The upgrade page: the main screen's fourth tab when unlicensed, and the content of UpgradeActivity. */
class UpgradeFragment : AbstractUpgradeFragment()
