/*
 * BaseSettings2 subclass whose no-argument constructor passes 0 to the superclass constructor.
 */
package app.compat;

public class DefaultSettings extends BaseSettings2
{
   public DefaultSettings()
   {
      super( 0 );
   }
}
