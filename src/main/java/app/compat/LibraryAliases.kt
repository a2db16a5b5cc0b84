package app.compat

// Library types that the project's library copies name under other names.

typealias ContinuationSlot<T> = kotlin.coroutines.Continuation<T>
/**
 * Each alias is the same type as its target, so values pass between the two names unchanged.
 */
typealias EntrySetBase<E> = kotlin.collections.AbstractMutableSet<E>
typealias FunctionBase<R> = kotlin.Function<R>
typealias SingleArgFunction<P, R> = (P) -> R
typealias SqlProgram = androidx.sqlite.db.SupportSQLiteProgram
typealias ValueCollector<T> = kotlinx.coroutines.flow.FlowCollector<T>
typealias WorkDatabaseMigration = androidx.room.migration.Migration
