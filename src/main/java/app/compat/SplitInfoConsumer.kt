/*
 * Adapts a java.util.function.Consumer of window-extension split infos to a SplitInfoCallback,
 * converting each list through SplitInfoMapper first.
 */
package app.compat

import android.annotation.SuppressLint
import androidx.window.extensions.embedding.SplitInfo
import java.util.function.Consumer

@SuppressLint("NewApi")
@ExperimentalWindowExtensionsApi
class SplitInfoConsumer(
    private val callback: SplitInfoSource.SplitInfoCallback,
    private val mapper: SplitInfoMapper,
) : Consumer<List<SplitInfo>> {

    // converts the split infos and passes them to the callback
    override fun accept(splitInfoList: List<SplitInfo>) {
        callback.onSplitInfoChanged(mapper.map(splitInfoList))
    }
}
