/*
 * Room table row for one sync event; id auto-generates when left 0, and fileSize defaults to -1.
 */
package app.compat

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity
data class SyncEvent(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val type: Int,
    val timestamp: Long,
    val remoteAccountType: String? = null,
    val remoteAccountName: String? = null,
    val remoteAccountId: String? = null,
    val remotePath: String? = null,
    val localPath: String? = null,
    val fileSize: Long = -1L,
    val message: String? = null
) {
    /**
     * Empty companion gives a target for extension functions on SyncEvent.Companion.
     */
    companion object
}
