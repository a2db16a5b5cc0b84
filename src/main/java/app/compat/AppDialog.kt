/*
 * An AppCompatDialog built from the app_dialog layout, with no title bar. Title, message and the
 * two buttons stay hidden until they are set, and each setter makes its view visible.
 */
package app.compat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.cylenex.autosync.R

/**
 * Message dialog whose buttons run the given actions and leave dismissing to them (the prompts
 * clear their own state when they close).
 */
open class AppDialog(context: Context) : AppCompatDialog(context) {
    /**
     * Inflated without a parent, so the width comes from setLayout in show.
     */
    private val root = LayoutInflater.from(context).inflate(R.layout.app_dialog, null)

    init {
        supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        setContentView(root)
        // Back presses and outside taps do nothing, so only a button action can close the dialog.
        setCancelable(false)
    }

    fun setTitleRes(resId: Int) = show(R.id.dialogTitle).setText(resId)

    fun setMessage(resId: Int) = show(R.id.dialogMessage).setText(resId)
    fun setMessageRes(resId: Int) = setMessage(resId)

    fun setPositiveButton(resId: Int, onClick: (View) -> Unit) = button(R.id.dialogPositive, resId, onClick)
    fun setButton(resId: Int, onClick: (View) -> Unit) = setPositiveButton(resId, onClick)
    fun setPositiveButtonRes(resId: Int, onClick: (View) -> Unit) = setPositiveButton(resId, onClick)

    fun setNegativeButton(resId: Int, onClick: (View) -> Unit) = button(R.id.dialogNegative, resId, onClick)
    fun setNegativeButtonRes(resId: Int, onClick: (View) -> Unit) = setNegativeButton(resId, onClick)

    override fun show() {
        super.show()
        // Runs after super.show so the window exists; it stretches the dialog to full width.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * The id must exist in app_dialog, or the assertion throws.
     */
    private fun show(id: Int): TextView = root.findViewById<TextView>(id)!!.also { it.visibility = View.VISIBLE }

    /**
     * The cast needs the button ids to be Buttons in the layout.
     */
    private fun button(id: Int, resId: Int, onClick: (View) -> Unit) {
        (show(id) as Button).apply { setText(resId); setOnClickListener(onClick) }
    }
}

typealias PromptDialog = AppDialog
typealias StyledDialog = AppDialog
