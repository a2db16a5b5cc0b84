/*
 * Parses a preferences protobuf map from a stream and reports a malformed stream as a DataStore
 * CorruptionException.
 */
package app.compat

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.PreferencesProto
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import java.io.InputStream

class PreferencesSerializer {
  companion object {
    @Throws(CorruptionException::class)
    fun readFrom(input: InputStream): PreferencesProto.PreferenceMap {
      return try {
        PreferencesProto.PreferenceMap.parseFrom(input)
      } catch (exception: InvalidProtocolBufferException) {
        throw CorruptionException("Unable to parse preferences proto.", exception)
      }
    }
  }
}
