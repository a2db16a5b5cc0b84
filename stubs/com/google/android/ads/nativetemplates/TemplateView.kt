// Stand-in for the native ad template views (com.google.android.ads.nativetemplates, published only as source): an empty frame.
package com.google.android.ads.nativetemplates

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.nativead.NativeAd

class TemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun setStyles(styles: NativeTemplateStyle) {}
    /**
     * This stub does nothing here, whereas the template library binds the ad into its views.
     */
    fun setNativeAd(nativeAd: NativeAd) {}
}

class NativeTemplateStyle private constructor() {
    class Builder { fun build() = NativeTemplateStyle() }
}
