package app.compat

import androidx.work.impl.constraints.controllers.ConstraintController
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkSpec

/**
 * Constraint controller that reports the work as constrained while the
 * tracked value is `false`.
 */
class BatteryNotLowConstraint(tracker: ConstraintTracker<Boolean>) :
    ConstraintController<Boolean>(tracker) {
    /**
     * Work is subject to this controller only when its constraints ask for the battery to be not
     * low.
     */
    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiresBatteryNotLow()
    }

    override fun isConstrained(value: Boolean): Boolean {
        // Constrained exactly when the tracker reports false, so true lets the work run.
        return !value
    }
}
