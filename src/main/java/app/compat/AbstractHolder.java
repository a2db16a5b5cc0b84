/*
 * Empty abstract base class that declares no fields, constructors or methods.
 */
package app.compat;

public abstract class AbstractHolder {

}
