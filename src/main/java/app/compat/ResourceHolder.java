/*
 * Public concrete class with only the implicit default constructor.
 */
package app.compat;

public class ResourceHolder {
}
