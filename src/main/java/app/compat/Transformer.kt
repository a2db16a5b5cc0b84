/*
 * Declares a library-group-restricted interface that maps one Transformable to another.
 */
package app.compat

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface Transformer {

    fun transform(id: Transformable): Transformable

}
