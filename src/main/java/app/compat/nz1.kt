package app.compat

/** Marker on ProgressInputStream.ProgressIOException (obfuscated name, kept). */
@Target(AnnotationTarget.CLASS)
annotation class nz1
