// Stand-in for the mobile ads SDK's native ad (com.google.android.gms.ads.nativead); none is ever loaded here.
package com.google.android.gms.ads.nativead

abstract class NativeAd {
    abstract fun destroy()
}
