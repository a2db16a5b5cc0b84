/*
 * Static logging facade over android.util.Log that can also copy each message into a file. Every
 * level method compares LogConfig's current level with a fixed threshold, formats the message
 * through MessageFormatter and adds any throwable. It then sends the text to logcat under getTag()
 * and passes it to writeLine. setLogFile opens or closes the shared writer. setLogFile and
 * writeLine are synchronized on the class, so they hold the same lock over writer, logFile,
 * processPrefix and dateFormat. The short names e, w, trace, logError and logErrorWithException
 * forward to error, warn, verbose, error and error.
 */
package app.compat;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger2 extends LogConfig
{
   /**
    * Path of the open log file, or null when file output is off or the last open failed;
    * getLogFile returns it.
    */
   private static File            logFile;
   /**
    * Empty until a file is opened, after which it holds the process id in brackets, for example
    * "[1234]".
    */
   private static String          processPrefix     = "";
   /**
    * Null means lines go only to logcat; writeLine skips the file while it is null.
    */
   private static PrintWriter     writer;
   /**
    * SimpleDateFormat is not thread-safe, so it is used only inside synchronized writeLine;
    * Locale.US keeps the digits and zone offset in a fixed form.
    */
   private static SimpleDateFormat dateFormat       = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ssZ",
                                                                            Locale.US );

   public static void debug( final String format,
                             final Object ... args )
   {
      // Returning before formatting means a disabled level costs only this comparison, not the
      // string building.
      if( !isDebugEnabled() )
      {
         return;
      }
      final String msg = formatMessage( format,
                                        args );
      Log.d( getTag(),
             msg );
      writeLine( Log.DEBUG,
                 msg );
   }

   public static void error( final String format,
                             final Object ... args )
   {
      if( !isErrorEnabled() )
      {
         return;
      }
      final String msg = formatMessage( format,
                                        args );
      Log.e( getTag(),
             msg );
      writeLine( Log.ERROR,
                 msg );
   }

   private static String formatMessage( final String format,
                                        final Object ... args )
   {
      final FormattedMessage fmtMsg = MessageFormatter.format( format,
                                                               args );
      final StringBuilder body = new StringBuilder( fmtMsg.getMessage() );
      Throwable throwable = fmtMsg.getThrowable();
      // When the formatter reports a throwable, the text gains its message on a new line, if it
      // has one, then its full stack trace.
      if( throwable != null )
      {
         String tMsg = throwable.getMessage();
         // A null message is skipped rather than printed as the word "null"; the stack trace still
         // follows.
         if( tMsg != null )
         {
            body.append( '\n' );
            body.append( tMsg );
         }
         body.append( '\n' );
         body.append( Log.getStackTraceString( throwable ) );
      }
      final String msg = body.toString();
      return msg;
   }

   public static void e( final String format,
                         final Object ... args )
   {
      error( format,
             args );
   }

   public static void w( final String format,
                         final Object ... args )
   {
      warn( format,
            args );
   }

   public static void trace( final String format,
                             final Object ... args )
   {
      verbose( format,
               args );
   }

   public static void logError( final String format,
                                final Object ... args )
   {
      error( format,
             args );
   }

   public static void logErrorWithException( final String format,
                                             final Object ... args )
   {
      // Behaves exactly like error; a throwable among args reaches the output only if
      // MessageFormatter returns it from getThrowable.
      error( format,
             args );
   }

   public static File getLogFile()
   {
      return logFile;
   }

   public static int getLevel()
   {
      // Returns the raw level from LogConfig, on the same scale the is*Enabled checks use.
      return getLogLevel();
   }

   public static void info( final String format,
                            final Object ... args )
   {
      if( !isInfoEnabled() )
      {
         return;
      }
      final String msg = formatMessage( format,
                                        args );
      Log.i( getTag(),
             msg );
      writeLine( Log.INFO,
                 msg );
   }

   // Configured levels: 1 error, 2 warn, 3 info, 4 debug, 5 verbose
   public static boolean isDebugEnabled()
   {
      return getLogLevel() >= 4;
   }

   public static boolean isErrorEnabled()
   {
      // Level 0 passes none of the thresholds, so at 0 even error messages are dropped.
      return getLogLevel() >= 1;
   }

   public static boolean isInfoEnabled()
   {
      return getLogLevel() >= 3;
   }

   public static boolean isVerboseEnabled()
   {
      return getLogLevel() >= 5;
   }

   public static boolean isWarnEnabled()
   {
      return getLogLevel() >= 2;
   }

   public static void openLogFile( final String pathname )
   {
      // Passing false for append means the file is truncated each time it is opened.
      setLogFile( pathname,
                  false );
   }

   public static synchronized void setLogFile( final String pathname,
                                               final boolean append )
   {
      // A null pathname turns file output off and clears both writer and logFile.
      if( pathname == null )
      {
         if( writer != null )
         {
            // Written while writer is still set, so the closing banner is the file's last line if
            // info is enabled; writeLine can take the class lock here because that lock is
            // reentrant.
            info( "----------- Closing log file {} -----------",
                  logFile.getPath() );
            writer.close();
         }
         writer = null;
         logFile = null;
      }
      else
      {
         logFile = new File( pathname );
         final File dir = logFile.getParentFile();
         // If the directories cannot be created, the FileOutputStream below throws
         // FileNotFoundException and the catch handles it.
         if( dir != null && !dir.exists() )
         {
            dir.mkdirs();
         }
         try
         {
            writer = new PrintWriter( new FileOutputStream( logFile,
                                                            append ) );
            // The process id goes on every file line, so lines from different processes writing to
            // one file can be told apart.
            processPrefix = "[" + android.os.Process.myPid() + "]";
            // Logged after writer is assigned, so the opening banner becomes the first line of the
            // new file.
            info( "----------- Opening log file {} -----------",
                  logFile.getPath() );
         }
         catch( FileNotFoundException e )
         {
            // The failure goes only to logcat, since no file is open; clearing writer makes
            // writeLine skip the file.
            Log.e( getTag(),
                   "Cannot open log file " + logFile.getPath() );
            logFile = null;
            writer = null;
         }
      }
   }

   public static void setLevel( final int level )
   {
      // Levels that are not valid indices into levelNames are ignored without any message; the
      // switch notice is logged before the change, so it follows the old level's info check.
      if( level >= 0 && level < levelNames.length )
      {
         info( "Switch log level to {}",
               levelNames[ level ] );
         setLogLevel( level );
      }
   }

   public static void verbose( final String format,
                               final Object ... args )
   {
      if( !isVerboseEnabled() )
      {
         return;
      }
      final String msg = formatMessage( format,
                                        args );
      Log.v( getTag(),
             msg );
      writeLine( Log.VERBOSE,
                 msg );
   }

   public static void warn( final String format,
                            final Object ... args )
   {
      if( !isWarnEnabled() )
      {
         return;
      }
      final String msg = formatMessage( format,
                                        args );
      Log.w( getTag(),
             msg );
      writeLine( Log.WARN,
                 msg );
   }

   private static synchronized void writeLine( final int level,
                                               final String message )
   {
      if( writer != null )
      {
         final String timeStamp = dateFormat.format( new Date() );
         String prefix;
         // Maps android.util.Log priority constants to one-letter tags; any other value is written
         // as "[?]".
         switch( level )
         {
            case Log.DEBUG:
               prefix = "[D]";
               break;
            case Log.WARN:
               prefix = "[W]";
               break;
            case Log.INFO:
               prefix = "[I]";
               break;
            case Log.ERROR:
               prefix = "[E]";
               break;
            case Log.VERBOSE:
               prefix = "[V]";
               break;
            default:
               prefix = "[?]";
               break;
         }
         // Each file line reads "[timestamp] [pid] [I] message", for example "[...] [1234] [W]
         // disk low".
         writer.append( '[' ).append( timeStamp ).append( "] " ).append( processPrefix ).append( ' ' ).append( prefix ).append( ' ' ).append( message ).append( '\n' );
         // Flushing every line means a message is already in the file if the process dies right
         // after it.
         writer.flush();
      }
   }
}
