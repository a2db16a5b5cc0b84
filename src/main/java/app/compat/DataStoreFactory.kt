package app.compat

import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.Serializer
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler as CorruptionHandlerAdapter
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Factory for [DataStore] instances.
 */
public object DataStoreFactory {
  /**
   * Create an instance of [DataStore]. [SingleProcessDataStore] is used to create the DataStore
   * implementation.
   *
   * @param serializer The serializer for `T`.
   * @param corruptionHandler The corruption handler to be used by the DataStore.
   * @param migrations Data migrations to be applied as part of DataStore creation.
   * @param scope The scope in which IO operations and transform functions will execute.
   * @param produceFile Function which returns the file that the new DataStore will act on.
   * @return the created instance of [SingleProcessDataStore].
   */
  public fun <T> create(
    serializer: Serializer<T>,
    corruptionHandler: CorruptionHandlerAdapter<T>?,
    migrations: List<DataMigration<T>>,
    scope: CoroutineScope,
    produceFile: () -> File,
    ): DataStore<T> = androidx.datastore.core.DataStoreFactory.create(
    serializer = serializer,
    corruptionHandler = corruptionHandler,
    migrations = migrations,
    scope = scope,
    produceFile = produceFile
    )

}
