/*
 * Both names refer to androidx HtmlCompat; neither adds any behaviour.
 */
package app.compat

typealias HtmlHelper = androidx.core.text.HtmlCompat
typealias HtmlCompat = androidx.core.text.HtmlCompat
