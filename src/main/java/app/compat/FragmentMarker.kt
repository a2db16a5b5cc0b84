package app.compat

/** Marks a settings page that is opened by class name (SettingsSectionActivity). */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class FragmentMarker
