/*
 * Empty abstract class marked with ClassMarker; it declares no members.
 */
package app.compat;

@ClassMarker
public abstract class ConfigBase {}
