/*
 * Extends BaseController with a close call and accessors for a label and numeric values.
 */
package app.compat

interface Controller : BaseController
{
	fun close()

	fun label(): String

	fun timestamp(): Long

	fun length(): Long

	fun count(): Int
}
