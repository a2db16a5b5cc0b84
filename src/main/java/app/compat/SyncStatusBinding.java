/*
 * Declares the data-binding class for the sync status layout. It has one public final field per
 * view with an id, each set once by the constructor from views a subclass supplies. inflate goes
 * through DataBindingUtil, which returns the binding registered for that layout, because this
 * class is abstract. setVariable accepts no variable, so the panel is filled by code that writes
 * to these views directly instead of through layout expressions.
 */
package app.compat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cylenex.autosync.R;
import com.google.android.material.card.MaterialCardView;

/** Binding of layout sync_status_view (the status panel of SyncStatusView); see SyncStatusViewBinding. */
public abstract class SyncStatusBinding extends ViewDataBinding {
    public final TextView batteryOptimizationClose;
    public final MaterialCardView batteryOptimizationBanner;
    public final LinearLayout folderPanel;
    public final TextView batteryOptimizationMoreInfo;
    public final TextView disableBatteryOptimization;
    public final TextView lastResult;
    public final MaterialCardView statusCard;
    public final TextView localFolder;
    /**
     * A Guideline that positions the labels and carries no content.
     */
    public final Guideline labelGuideline;
    public final TextView messageText;
    public final TextView nextSyncAt;
    public final TextView nextSyncLabel;
    public final TextView remoteFolder;
    public final TextView syncDuration;
    public final TextView syncEndTime;
    public final TextView syncStartTime;
    public final TextView lastResultLabel;
    public final TextView syncDurationLabel;
    public final TextView syncEndTimeLabel;
    public final TextView syncStartTimeLabel;
    public final MaterialCardView rootCard;
    public final TextView noticePanel;
    public final TextView batteryOptimizationMessage;
    public final LinearLayout messagePanel;
    public final LinearLayout transferList;

    /**
     * Each view argument fills the field of the same name, so the arguments must stay in this
     * order. component, root and localFieldCount go to ViewDataBinding.
     */
    protected SyncStatusBinding(Object component, View root, int localFieldCount, TextView batteryOptimizationClose,
            MaterialCardView batteryOptimizationBanner, LinearLayout folderPanel, TextView batteryOptimizationMoreInfo,
            TextView disableBatteryOptimization, TextView lastResult, MaterialCardView statusCard, TextView localFolder,
            Guideline labelGuideline, TextView messageText, TextView nextSyncAt, TextView nextSyncLabel,
            TextView remoteFolder, TextView syncDuration, TextView syncEndTime, TextView syncStartTime,
            TextView lastResultLabel, TextView syncDurationLabel, TextView syncEndTimeLabel,
            TextView syncStartTimeLabel, MaterialCardView rootCard, TextView noticePanel,
            TextView batteryOptimizationMessage, LinearLayout messagePanel, LinearLayout transferList) {
        // localFieldCount is the number of observable fields ViewDataBinding tracks for this
        // binding.
        super(component, root, localFieldCount);
        this.batteryOptimizationClose = batteryOptimizationClose;
        this.batteryOptimizationBanner = batteryOptimizationBanner;
        this.folderPanel = folderPanel;
        this.batteryOptimizationMoreInfo = batteryOptimizationMoreInfo;
        this.disableBatteryOptimization = disableBatteryOptimization;
        this.lastResult = lastResult;
        this.statusCard = statusCard;
        this.localFolder = localFolder;
        this.labelGuideline = labelGuideline;
        this.messageText = messageText;
        this.nextSyncAt = nextSyncAt;
        this.nextSyncLabel = nextSyncLabel;
        this.remoteFolder = remoteFolder;
        this.syncDuration = syncDuration;
        this.syncEndTime = syncEndTime;
        this.syncStartTime = syncStartTime;
        this.lastResultLabel = lastResultLabel;
        this.syncDurationLabel = syncDurationLabel;
        this.syncEndTimeLabel = syncEndTimeLabel;
        this.syncStartTimeLabel = syncStartTimeLabel;
        this.rootCard = rootCard;
        this.noticePanel = noticePanel;
        this.batteryOptimizationMessage = batteryOptimizationMessage;
        this.messagePanel = messagePanel;
        this.transferList = transferList;
    }

    /**
     * With attachToRoot false, root only supplies layout parameters, and the caller adds the
     * inflated view itself.
     */
    public static SyncStatusBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.sync_status_view, root, attachToRoot);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells data binding that no variable with this id exists, so every
        // setVariable call is ignored.
        return false;
    }
}
