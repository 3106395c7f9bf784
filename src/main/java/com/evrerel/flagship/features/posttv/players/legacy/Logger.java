/*
 * Formats log messages with the thread id and the short name of the calling class and method, then
 * writes them to Android's log under one shared tag. Debug, info and verbose calls only write when
 * the static debug flag is set, while warnings and errors always write. Each message builds a
 * throwable to read the stack, so every call pays for a stack walk.
 */
package com.evrerel.flagship.features.posttv.players.legacy;

import android.util.Log;

import java.util.Locale;

public class Logger {

  public static final String FORMAT = "[%d] %s: %s";
  public static final String INVALID_MESSAGE = "invalid_message";
  public static final String UNKNOWN_STR = "<unknown>";
  public static boolean debug;
  public static String tag = "MediaPlayer-Wapo";

  private static String buildMessage(String message, Object... args) {

    if (message == null) {
      return INVALID_MESSAGE;
    }

    if (args != null) {
      // Locale.US keeps digits and separators the same whatever the device locale; a null args
      // array skips formatting and logs the message as written.
      message = String.format(Locale.US, message, args);
    }
    String caller = null;

    StackTraceElement[] stackTrace = new Throwable().fillInStackTrace().getStackTrace();
    // Frame 0 is buildMessage and frame 1 the public logging method, so scanning from index 2
    // reaches the code that called the logger.
    for (int i = 2; i < stackTrace.length; i++) {
      if (stackTrace[i].getClass().equals(Logger.class)) {
        continue;
      }

      String str = stackTrace[i].getClassName();
      // For a.b.Outer$Inner the first cut gives Outer$Inner and the second gives Inner; when no
      // dot or dollar exists, lastIndexOf returns -1 and the whole string is kept.
      str = str.substring(str.lastIndexOf('.') + 1);
      str = str.substring(str.lastIndexOf('$') + 1);
      caller = str + "." + stackTrace[i].getMethodName();
      break;
    }

    if (caller == null) {
      caller = UNKNOWN_STR;
    }

    // Thread 12, caller Foo.bar and message hi give [12] Foo.bar: hi.
    return String.format(Locale.US,
      FORMAT,
      Thread.currentThread().getId(),
      caller,
      message);
  }

  public static void d(String message, Object... args) {
    if (debug) {
      Log.d(tag, buildMessage(message, args));
    }
  }

  public static void e(String message, Object... args) {
    Log.e(tag, buildMessage(message, args));
  }

  public static void e(Throwable exception, String message, Object... args) {
    Log.e(tag, buildMessage(message, args), exception);
  }

  public static void i(String message, Object... args) {
    if (debug) {
      Log.i(tag, buildMessage(message, args));
    }
  }

  public static void v(String message, Object... args) {
    if (debug) {
      Log.v(tag, buildMessage(message, args));
    }
  }

  public static void w(String message, Object... args) {
    Log.w(tag, buildMessage(message, args));
  }

  public static void w(Throwable exception, String message, Object... args) {
    Log.w(tag, buildMessage(message, args), exception);
  }

}
