/*
 * Holds a SQL string and optional arguments, and binds those arguments to a SqlProgram according
 * to their runtime types.
 */
package app.compat

class SimpleSQLiteQuery : SqlQuery {

    /**
     * Without arguments, bind leaves the statement untouched.
     */
    constructor(query: String) : this(query, null)

    constructor(query: String, bindArgs: Array<Any?>?) {
        this.query = query
        this.bindArgs = bindArgs
    }

    private val query: String

    private val bindArgs: Array<Any?>?

    override fun getSql() = query

    override fun bind(statement: SqlProgram) {
        bindArguments(statement, bindArgs)
    }

    companion object {

        /**
         * Float is widened to double, Int, Short and Byte to long, and Boolean to 1 or 0; any
         * other type throws IllegalArgumentException.
         */
        private fun bindValue(cf: SqlProgram, index: Int, value: Any?) {
            when (value) {
                null -> cf.bindNull(index)
                is ByteArray -> cf.bindBlob(index, value)
                is Float -> cf.bindDouble(index, value.toDouble())
                is Double -> cf.bindDouble(index, value)
                is Long -> cf.bindLong(index, value)
                is Int -> cf.bindLong(index, value.toLong())
                is Short -> cf.bindLong(index, value.toLong())
                is Byte -> cf.bindLong(index, value.toLong())
                is String -> cf.bindString(index, value)
                is Boolean -> {
                    val v = if (value) 1L else 0L
                    cf.bindLong(index, v)
                }
                else -> throw IllegalArgumentException(
                    "Cannot bind $value at index $index Supported types: Null, ByteArray, Float," +
                            " Double, Long, Int, Short, Byte, String"
                )
            }
        }

        fun bindArguments(statement: SqlProgram, bindArgs: Array<Any?>?) {
            // A null argument array binds nothing.
            if (bindArgs == null) return
            for (i in bindArgs.indices) {
                // Parameters are 1-based: the arguments ["a", 5, true] bind a string at 1, long 5
                // at 2 and long 1 at 3.
                bindValue(statement, i + 1, bindArgs[i])
            }
        }

    }

}
