package app.compat;

import android.os.storage.StorageVolume;

/** Name, root path and id of a storage volume. */
public class StorageInfo {
    final String name;
    final String path;
    final String uuid;

    public StorageInfo(String name, String path, StorageVolume volume) {
        // Android returns a null uuid for some volumes, such as the primary one, so uuid may be
        // null.
        this(name, path, volume.getUuid());
    }

    public StorageInfo(String name, String path, String uuid) {
        this.name = name;
        this.path = path;
        this.uuid = uuid;
    }
}
