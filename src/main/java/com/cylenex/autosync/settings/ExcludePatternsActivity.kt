package com.cylenex.autosync.settings

import android.os.Bundle
import android.widget.EditText
import com.cylenex.autosync.R
import com.cylenex.autosync.app.BaseActivity

/** Edits the exclude patterns that apply to every folder pair, one pattern a line; saved on leaving. */
class ExcludePatternsActivity : BaseActivity() {
    private lateinit var patterns: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_exclude_patterns)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setContentView(R.layout.exclude_patterns)
        patterns = findViewById(R.id.excludePatterns)!!
        if (savedInstanceState == null) patterns.setText(settings.excludePatterns.joinToString("\n"))
    }

    override fun onPause() {
        super.onPause()
        settings.excludePatterns = ArrayList(patterns.text.lines().map { it.trim() }.filter { it.isNotEmpty() })
    }
}
