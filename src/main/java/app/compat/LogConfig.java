/*
 * Keeps the shared log tag, a process-wide level, and a "{}" formatter whose result pairs the
 * message with an optional Throwable. The level is a volatile static, so a setLogLevel call on one
 * thread is seen by later getLogLevel calls on others.
 */
package app.compat;

/**
 * Base of Logger2: the log tag and level (0 off, 1 error, 2 warn, 3 info, 4 debug, 5 verbose) and
 * the "{}" message formatting, where a trailing Throwable argument is kept as the throwable.
 */
public class LogConfig
{
   protected static final String[] levelNames = { "OFF", "ERROR", "WARN", "INFO", "DEBUG", "VERBOSE" };
   private static volatile int logLevel = 4;

   protected static String getTag()
   {
      return "Autosync";
   }

   protected static int getLogLevel()
   {
      return logLevel;
   }

   protected static void setLogLevel( final int level )
   {
      logLevel = level;
   }

   protected static final class FormattedMessage
   {
      private final String message;
      private final Throwable throwable;

      FormattedMessage( final String message, final Throwable throwable )
      {
         this.message = message;
         this.throwable = throwable;
      }

      public String getMessage()
      {
         return message;
      }

      public Throwable getThrowable()
      {
         return throwable;
      }
   }

   protected static final class MessageFormatter
   {
      public static FormattedMessage format( final String format, final Object... args )
      {
         // A null varargs array counts as no arguments; a null format yields an empty message.
         final Object[] a = args == null ? new Object[ 0 ] : args;
         final StringBuilder sb = new StringBuilder();
         int used = 0;
         int from = 0;
         int at;
         // Each "{}" takes the next argument in order; once the arguments run out, any remaining
         // "{}" stay literal, so "a {} b {}" with [1] gives "a 1 b {}".
         while( format != null && ( at = format.indexOf( "{}", from ) ) >= 0 && used < a.length )
         {
            sb.append( format, from, at ).append( a[ used++ ] );
            from = at + 2;
         }
         if( format != null )
         {
            sb.append( format.substring( from ) );
         }
         // The last argument becomes the throwable only if some argument was left unused: "x {}"
         // with [5, e] gives "x 5" and e, but "x {} {}" prints e into the text and keeps no
         // throwable.
         final Throwable t = used < a.length && a[ a.length - 1 ] instanceof Throwable ? (Throwable) a[ a.length - 1 ] : null;
         return new FormattedMessage( sb.toString(), t );
      }
   }
}
