/*
 * Declares an internal ActivityEmbeddingComponent implementation that adds no members of its own.
 */
package app.compat

import androidx.window.extensions.embedding.ActivityEmbeddingComponent

internal class ActivityEmbeddingComponentImpl : ActivityEmbeddingComponent
