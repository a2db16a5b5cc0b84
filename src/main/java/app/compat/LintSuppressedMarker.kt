/*
 * Declares an empty class with the ClassVerificationFailure lint check suppressed.
 */
package app.compat

import android.annotation.SuppressLint

@SuppressLint("ClassVerificationFailure")
class LintSuppressedMarker
