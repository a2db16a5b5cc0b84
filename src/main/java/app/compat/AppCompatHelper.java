/*
 * Declares a final subclass of CompatHelperBase that adds no members.
 */
package app.compat;

public final class AppCompatHelper extends CompatHelperBase {
}
