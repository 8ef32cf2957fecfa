/*
 * Writes timestamped debug lines to a separate log file without blocking callers. Each level
 * method formats a line and queues it, and a daemon thread drains the queue into the file. init
 * must run first, because lines logged while the logger is not running are dropped. shutdown stops
 * the thread, writes whatever is still queued and closes the file. Warnings and errors also go to
 * the mod's main logger, and the file is rotated only during init.
 */
package dev.cynotro.soundingsoutlooks.util;

import dev.cynotro.soundingsoutlooks.PMWUSoundingsOutlooks;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SODebugLogger {
  private static final String LOG_FILE = "logs/pmwu-so-debug.log";
  private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
  private static final int MAX_FILE_SIZE_MB = 10;
  private static final int MAX_BACKUP_FILES = 3;
  
  private static final BlockingQueue<String> logQueue = new LinkedBlockingQueue<>();
  private static volatile boolean running = false;
  private static Thread writerThread;
  private static PrintWriter writer;

  /**
   * Synchronized with shutdown so that starting and stopping cannot interleave; a second call
   * while already running returns at once.
   */
  public static synchronized void init() {
    if (running) return;
    
    try {
      Path logsDir = Paths.get("logs");
      if (!Files.exists(logsDir)) {
        Files.createDirectories(logsDir);
      }
      
      // Rotating before the file is opened means the new writer appends to a fresh file whenever
      // the old one was moved aside.
      rotateLogIfNeeded();
      
      // Append mode keeps earlier sessions' lines, and autoflush pushes each println to the file
      // at once.
      writer = new PrintWriter(new BufferedWriter(new FileWriter(LOG_FILE, true)), true);
      // Set before the thread starts, because writerLoop exits immediately when running is false
      // and the queue is empty.
      running = true;
      
      writerThread = new Thread(SODebugLogger::writerLoop, "PMWU-SO-DebugLogger");
      writerThread.setDaemon(true);
      writerThread.start();
      
      info("=".repeat(60));
      info("PMWU-SO Debug Logger initialized - " + LocalDateTime.now().format(TIMESTAMP_FORMAT));
      info("=".repeat(60));
      
    } catch (IOException e) {
      // On failure running stays false, so every later log call does nothing.
      PMWUSoundingsOutlooks.LOGGER.warn("Failed to initialize PMWU-SO debug logger: {}", e.getMessage());
    }
  }
  
  public static synchronized void shutdown() {
    if (!running) return;
    
    // Logged while running is still true, since log drops messages once it is false.
    info("PMWU-SO Debug Logger shutting down");
    
    running = false;
    
    if (writerThread != null) {
      // The interrupt wakes the thread from its timed poll, and with running now false it breaks
      // out.
      writerThread.interrupt();
      try {
        writerThread.join(1000);
      } catch (InterruptedException e) {
        // Ignore
      }
    }
    
    // Lines the thread has not written by the end of the one-second join are written here on the
    // calling thread before the file is closed.
    if (writer != null) {
      String msg;
      while ((msg = logQueue.poll()) != null) {
        writer.println(msg);
      }
      writer.close();
      writer = null;
    }
  }
  
  public static void debug(String message) {
    log("DEBUG", message);
  }
  
  public static void debug(String format, Object... args) {
    log("DEBUG", formatMessage(format, args));
  }
  
  public static void info(String message) {
    log("INFO", message);
  }
  
  public static void info(String format, Object... args) {
    log("INFO", formatMessage(format, args));
  }
  
  public static void warn(String message) {
    log("WARN", message);
    PMWUSoundingsOutlooks.LOGGER.warn(message);
  }
  
  public static void warn(String format, Object... args) {
    String msg = formatMessage(format, args);
    log("WARN", msg);
    PMWUSoundingsOutlooks.LOGGER.warn(msg);
  }
  
  public static void error(String message) {
    log("ERROR", message);
    PMWUSoundingsOutlooks.LOGGER.error(message);
  }
  
  public static void error(String format, Object... args) {
    String msg = formatMessage(format, args);
    log("ERROR", msg);
    PMWUSoundingsOutlooks.LOGGER.error(msg);
  }
  
  public static void error(String message, Throwable t) {
    // This first entry carries only the throwable's message; the full stack trace follows as a
    // separate entry.
    log("ERROR", message + " - " + t.getMessage());
    PMWUSoundingsOutlooks.LOGGER.error(message, t);
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    log("ERROR", sw.toString());
  }
  
  private static void log(String level, String message) {
    if (!running) return;
    
    String timestamp = LocalDateTime.now().format(TIMESTAMP_FORMAT);
    String formattedMessage = String.format("[%s] [%s] [PMWU-SO] %s", 
                                            timestamp, level, message);
    // offer on an unbounded LinkedBlockingQueue returns without blocking the caller.
    logQueue.offer(formattedMessage);
  }
  
  /**
   * Replaces "{}" placeholders left to right with each argument's string form. For example, ("a {}
   * b {}", 1) gives "a 1 b {}", and arguments beyond the last placeholder are ignored.
   */
  private static String formatMessage(String format, Object... args) {
    String result = format;
    for (Object arg : args) {
      int idx = result.indexOf("{}");
      if (idx >= 0) {
        result = result.substring(0, idx) + arg + result.substring(idx + 2);
      }
    }
    return result;
  }
  
  private static void writerLoop() {
    // Keeps draining after running turns false until the queue is empty, unless an interrupt
    // arrives first.
    while (running || !logQueue.isEmpty()) {
      try {
        // The timed poll lets the loop recheck running at least every 100 ms.
        String message = logQueue.poll(100, TimeUnit.MILLISECONDS);
        if (message != null && writer != null) {
          writer.println(message);
        }
      } catch (InterruptedException e) {
        if (!running) break;
      }
    }
  }
  
  private static void rotateLogIfNeeded() {
    try {
      Path logPath = Paths.get(LOG_FILE);
      if (!Files.exists(logPath)) return;
      
      long sizeBytes = Files.size(logPath);
      // Integer division truncates, so a 10.9 MB file counts as 10 and is rotated, while a 9.99 MB
      // file counts as 9 and is not.
      long sizeMB = sizeBytes / (1024 * 1024);
      
      if (sizeMB >= MAX_FILE_SIZE_MB) {
        // Shifts backups starting from the oldest: .3 is deleted, .2 becomes .3, .1 becomes .2,
        // and then the live file becomes .1, which leaves at most three backups.
        for (int i = MAX_BACKUP_FILES; i >= 1; i--) {
          Path older = Paths.get(LOG_FILE + "." + i);
          Path newer = Paths.get(LOG_FILE + "." + (i + 1));
          if (Files.exists(older)) {
            if (i == MAX_BACKUP_FILES) {
              Files.delete(older);
            } else {
              Files.move(older, newer, StandardCopyOption.REPLACE_EXISTING);
            }
          }
        }
        Files.move(logPath, Paths.get(LOG_FILE + ".1"), StandardCopyOption.REPLACE_EXISTING);
      }
    } catch (IOException e) {
      // Ignore - we'll just continue with the existing file
    }
  }
}
