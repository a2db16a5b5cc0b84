package app.compat

import android.annotation.SuppressLint
import androidx.window.extensions.embedding.SplitInfo
import java.util.function.Consumer

@SuppressLint("NewApi")
@ExperimentalWindowExtensionsApi
class SplitInfoConsumer : Consumer<List<SplitInfo>> {
    /**
     * Both fields must be set before the first accept, otherwise accessing them throws.
     */
    private lateinit var callback: SplitInfoSource.SplitInfoCallback
    private lateinit var mapper: SplitInfoMapper

    // converts the split infos and passes them to the callback
    override fun accept(splitInfoList: List<SplitInfo>) {
        callback.onSplitInfoChanged(mapper.map(splitInfoList))
    }
}
