/*
 * Final class that declares no fields or methods.
 */
package app.compat;

public final class SpecHolder {}
