/*
 * Single shared instance created at class load; the private constructor blocks any other.
 */
package app.compat;

public final class SingletonHolder2 {

  public static final SingletonHolder2 instance = new SingletonHolder2();

  private SingletonHolder2() {}
}
