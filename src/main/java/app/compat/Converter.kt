/*
 * Declares a Mapper from Any to Any with no members of its own.
 */
package app.compat

class Converter : Mapper<Any, Any>
