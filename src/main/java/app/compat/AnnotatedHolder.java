/*
 * Empty concrete class whose only content is the MetadataMarker annotation.
 */
package app.compat;

@MetadataMarker
public class AnnotatedHolder {
}
