package app.compat

/** Field injection marks; the generated __MemberInjector classes do the injecting. */
typealias InjectAnnotation = javax.inject.Inject
/**
 * The same annotation as InjectAnnotation, under a second name.
 */
typealias Injected = javax.inject.Inject
