package app.compat

/** Marks a view whose @Inject fields are filled by its generated __MemberInjector (AppStartup.inject in its init). */
@Target(AnnotationTarget.CLASS)
annotation class InjectedView
