/*
 * Bundles three functions into one raw Function whose apply casts its input to ItemRecord and
 * hands all three functions, with that record, to DynamicColor.applyAll; andThen and compose just
 * defer to the interface defaults.
 */
package app.compat;

import java.util.function.Function;

public final class CompositeFunction implements Function
{
   public final Function first;
   public final Function second;
   public final Function third;
   
   public CompositeFunction( Function first, Function second, Function third )
   {
      this.first  = first;
      this.second = second;
      this.third  = third;
   }

   public Function andThen( Function function )
   {
      return Function.super.andThen(function);
   }
   
   @Override
   public final Object apply( Object r )
   {
      // Any argument that is not an ItemRecord fails here with ClassCastException before applyAll
      // runs.
      return DynamicColor.applyAll( first, second, third, (ItemRecord)r );
   }

   public Function compose( Function function )
   {
      return Function.super.compose(function);
   }
}
