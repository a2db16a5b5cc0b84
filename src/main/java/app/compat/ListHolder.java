/*
 * Abstract base giving subclasses a protected raw List field named items.
 */
package app.compat;

import java.util.List;

public abstract class ListHolder<T> {

  protected List items;
}
