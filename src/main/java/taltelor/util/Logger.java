package taltelor.util;

import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * A simple logging class.
 */
public class Logger {

  private String fileName;
  /**
   * Session start in epoch milliseconds.
   */
  long timer;

  /**
   * The constructor writes a new message to the specified file
   * with a timer, which indicates the time of the current session.
   * Every message added to the file is indexed in time relative 
   * to the start time of the Logger.
   */
  public Logger(String f) throws Exception {
    fileName = f;
    timer = System.currentTimeMillis();
    
    PrintWriter logWriter = null;
    try {
      // Appends, so earlier sessions in the file are kept.
      logWriter = new PrintWriter(new FileOutputStream(f, true));
      logWriter.println("[" + timer + "] Starting New Session");
      logWriter.println("------------------------------------");
      logWriter.close();
    } catch (Exception e) {
      // Rethrown as a plain Exception carrying only the message text.
      throw new Exception("Logger: " + e.toString());
    }
  }
  
  /**
   * Writes a message to the file with a time interval, 
   * relative to the start of the Logger to which it is added.
   */
  public void add(String message) throws Exception {
    PrintWriter logWriter = null;
    // Elapsed time is read twice, so seconds and milliseconds can come from slightly different
    // instants; 61234 ms prints as "61s 234m".
    long seconds = (System.currentTimeMillis() - timer) / 1000;
    long miliseconds = (System.currentTimeMillis() - timer) % 1000;
    try {
      // Opened and closed for each message, so no file handle is held between calls.
      logWriter = new PrintWriter(new FileOutputStream(fileName, true));
      logWriter.println("[" + seconds + "s " + miliseconds + "m] " + message);
      logWriter.close();
    } catch (Exception e) {
      throw new Exception("Logger: " + e.toString());
    }
  }
}
