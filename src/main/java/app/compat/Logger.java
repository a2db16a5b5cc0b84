package app.compat;

import android.util.Log;

import androidx.annotation.RestrictTo;

/** The base class that can be implemented to receive debug and logging information. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public abstract class Logger {

  /** The private shared instance of the log module. */
  private static volatile Logger instance;

  /**
   * Every read and write of instance goes through this lock, so concurrent first calls cannot
   * create two default loggers.
   */
  private static final Object lock = new Object();

  /**
   * The base keeps no level; DefaultLogger stores its own copy.
   */
  public Logger(int logLevel) {}

  /**
   * Returns the instance of the log module, creating a debug-level default logger on first use.
   *
   * @return The instance of the log module.
   */
  public static Logger getInstance() {
    // A logger is created only while instance is null, so calling setLogger(null) makes the next
    // call build a fresh debug-level DefaultLogger.
    synchronized (lock) {
      if (instance == null) {
        instance = new DefaultLogger(Log.DEBUG);
      }
      return instance;
    }
  }

  /**
   * Sets the instance of the log module.
   *
   * @param logger The instance of the log module.
   */
  public static void setLogger(Logger logger) {
    // Replacing under the same lock means getInstance sees either the old logger or the new one,
    // never a half-set state.
    synchronized (lock) {
      Logger.instance = logger;
    }
  }

  /**
   * Creates a logging tag by prefixing the given tag and shortening it if needed.
   *
   * @param tag The tag to build the logging tag from
   * @return The tag to use for logging purposes
   */
  public static String makeLogTag(String tag) {
    // A null tag throws here. Tags of 20 or more characters keep only their first 20, so results
    // never exceed 23 characters: a 25-character tag becomes "WM-" plus its first 20, while "Sync"
    // becomes "WM-Sync".
    String prefix = "WM-";
    String tagToUse;
    if (tag.length() >= maxTagLength) {
      tagToUse = prefix + tag.substring(0, maxTagLength);
    } else {
      tagToUse = prefix + tag;
    }
    return tagToUse;
  }

  /**
   * Logs an object at verbose log level.
   *
   * @param tag The tag for the log line
   * @param message The message for the log line
   */
  public static String tagWithPrefix(String tag) {
    return makeLogTag(tag);
  }

  // The app's own calls ("{}" format) go to Logger2.
  public static void error(String format, Object... args) {
    Logger2.error(format, args);
  }

  public static void warn(String format, Object... args) {
    Logger2.warn(format, args);
  }

  public static void info(String format, Object... args) {
    Logger2.info(format, args);
  }

  public static void debug(String format, Object... args) {
    Logger2.debug(format, args);
  }

  public abstract void verbose(String tag, String message);

  /**
   * Logs an object at debug log level.
   *
   * @param tag The tag for the log line
   * @param message The message for the log line
   */
  public abstract void debug(String tag, String message);

  /**
   * Logs an object at debug log level.
   *
   * @param tag The tag for the log line
   * @param message The message for the log line
   * @param throwable The optional {@link Throwable} such as errors to log
   */
  public abstract void debugThrowable(String tag, String message, Throwable throwable);

  /**
   * Logs an object at info log level.
   *
   * @param tag The tag for the log line
   * @param message The message for the log line
   */
  public abstract void info(String tag, String message);

  /**
   * Logs an object at info log level.
   *
   * @param tag The tag for the log line
   * @param message The message for the log line
   * @param throwable The optional {@link Throwable} such as errors to log
   */
  public abstract void infoThrowable(String tag, String message, Throwable throwable);

  /**
   * Logs an object at warning log level.
   *
   * @param tag The tag for the log line
   * @param message The message for the log line
   */
  public abstract void warning(String tag, String message);

  /**
   * Logs an object at warning log level.
   *
   * @param tag The tag for the log line
   * @param message The message for the log line
   * @param throwable The optional {@link Throwable} such as errors to log
   */
  public abstract void warningThrowable(String tag, String message, Throwable throwable);

  /**
   * Logs an object at error log level.
   *
   * @param tag The tag for the log line
   * @param message The message for the log line
   */
  public abstract void error(String tag, String message);

  /**
   * Logs an object at error log level.
   *
   * @param tag The tag for the log line
   * @param message The message for the log line
   * @param throwable The optional {@link Throwable} such as errors to log
   */
  public abstract void errorThrowable(String tag, String message, Throwable throwable);

  /**
   * The default implementation of the log mechanism that uses {@link Log} to output to logcat.
   * <p>
   * Depending on the log level set, this implementation may or may not issue log statements.
   */
  public static class DefaultLogger extends Logger {
    /**
     * Minimum priority written; messages below it are dropped.
     */
    private final int level;

    public DefaultLogger(int logLevel) {
      super(logLevel);
      level = logLevel;
    }

    @Override
    public void debug(String tag, String message) {
      // A message is written when the configured level is at or below its priority. With
      // Log.DEBUG, verbose calls are dropped and debug, info, warning and error calls are logged;
      // with Log.ERROR only error calls remain.
      if (level <= Log.DEBUG) {
        Log.d(tag, message);
      }
    }

    @Override
    public void debugThrowable(String tag, String message, Throwable throwable) {
      if (level <= android.util.Log.DEBUG) {
        android.util.Log.d(tag, message, throwable);
      }
    }

    @Override
    public void error(String tag, String message) {
      if (level <= Log.ERROR) {
        Log.e(tag, message);
      }
    }

    @Override
    public void errorThrowable(String tag, String message, Throwable throwable) {
      if (level <= Log.ERROR) {
        android.util.Log.e(tag, message, throwable);
      }
    }

    @Override
    public void info(String tag, String message) {
      if (level <= Log.INFO) {
        android.util.Log.i(tag, message);
      }
    }

    @Override
    public void infoThrowable(String tag, String message, Throwable throwable) {
      if (level <= Log.INFO) {
        android.util.Log.i(tag, message, throwable);
      }
    }

    @Override
    public void verbose(String tag, String message) {
      if (level <= Log.VERBOSE) {
        android.util.Log.v(tag, message);
      }
    }

    @Override
    public void warning(String tag, String message) {
      if (level <= Log.WARN) {
        android.util.Log.w(tag, message);
      }
    }

    @Override
    public void warningThrowable(String tag, String message, Throwable throwable) {
      if (level <= Log.WARN) {
        android.util.Log.w(tag, message, throwable);
      }
    }
  }

  /** The maximum number of tag characters kept after the prefix. */
  private static final int maxTagLength = 20;
}
