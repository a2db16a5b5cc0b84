package app.compat

import android.app.Activity
import androidx.fragment.app.Fragment
import toothpick.Scope
import toothpick.Toothpick
import toothpick.config.Module
import javax.inject.Inject

/**
 * Injection through the app's Toothpick scope (opened by SyncApp with SyncAppModule). Activities
 * and fragments get a child scope that also binds their Activity; it closes when the activity is
 * destroyed (SyncApp).
 */
object AppStartup {
    @JvmStatic
    fun scope(activity: Activity? = null): Scope {
        val app = AppContext.application()
        // Without an activity the app's scope, opened by SyncApp, is used.
        if (activity == null) return Toothpick.openScope(app)
        // Opened once per activity; later calls reuse it, so the Activity binding is installed
        // once.
        if (!Toothpick.isScopeOpen(activity)) {
            // The activity scope is a child of the app scope, so app bindings stay visible in it.
            Toothpick.openScopes(app, activity).installModules(object : Module() {
                init { bind(Activity::class.java).toInstance(activity) }
            })
        }
        return Toothpick.openScope(activity)
    }

    @JvmStatic
    fun inject(target: Any) {
        // A fragment not yet attached has no activity and is injected from the app scope.
        val activity = when (target) {
            is Activity -> target
            is Fragment -> target.activity
            else -> null
        }
        Toothpick.inject(target, scope(activity))
    }

    /** For classes with no generated injector: fills their @Inject fields from the app scope. */
    @JvmStatic
    fun register(target: Any) {
        val scope = scope()
        var type: Class<*>? = target.javaClass
        // Walks up to Object, so inherited @Inject fields, private ones included, are filled too.
        while (type != null && type != Any::class.java) {
            for (field in type.declaredFields) {
                if (field.isAnnotationPresent(Inject::class.java)) {
                    field.isAccessible = true
                    field.set(target, scope.getInstance(field.type))
                }
            }
            type = type.superclass
        }
    }
}
