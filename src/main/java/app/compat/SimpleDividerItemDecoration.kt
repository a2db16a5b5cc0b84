package app.compat

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

/** Draws [divider] under each row; under the last row only when [drawAfterLast]. */
class SimpleDividerItemDecoration(private val divider: Drawable?, private val drawAfterLast: Boolean) :
    RecyclerView.ItemDecoration() {
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        val count = parent.childCount
        for (i in 0 until count) {
            val child = parent.getChildAt(i)
            if (!drawAfterLast && parent.getChildAdapterPosition(child) == (parent.adapter?.itemCount ?: 0) - 1) continue
            val top = child.bottom + child.translationY.toInt()
            d.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + d.intrinsicHeight.coerceAtLeast(1))
            d.draw(c)
        }
    }
}
