/*
 * Holds one volume's primary and removable flags and its state beside its StorageInfo, whose name,
 * path and id the getters pass through. Only the USB flag can change after construction, and it
 * decides the icon before the removable flag does.
 */
package app.compat;

import com.cylenex.autosync.R;

/** A storage volume as the folder choosers and StorageUtils list it. */
public class StorageVolumeInfo {
    private final boolean primary;
    private final boolean removable;
    private final String state;
    private final StorageInfo info;
    private boolean usb;

    public StorageVolumeInfo(boolean primary, boolean removable, String state, StorageInfo info) {
        this.primary = primary;
        this.removable = removable;
        this.state = state;
        this.info = info;
    }

    public String getPath() { return info.path; }
    public String getName() { return info.name; }
    /**
     * Returns the same name as getName; there is no separate description text.
     */
    public String getDescription() { return info.name; }
    public String getUuid() { return info.uuid; }
    public String getState() { return state; }
    public boolean isPrimary() { return primary; }
    public boolean isRemovable() { return removable; }
    public boolean isUsb() { return usb; }
    public void setUsb(boolean usb) { this.usb = usb; }

    public int getIconId() {
        // USB comes first, so a removable USB volume still shows the USB icon. A volume that is
        // neither USB nor removable shows the plain storage icon.
        return usb ? R.drawable.ic_usb : removable ? R.drawable.ic_sd_card : R.drawable.ic_storage;
    }
}
