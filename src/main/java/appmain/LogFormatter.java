package appmain;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats records as "MM/dd/yy HH:mm:ss LEVL T0001: message" followed by any stack trace.
 */
final class LogFormatter extends Formatter {
  private MessageFormat timestampFormat;

  private Date date;
  private Object[] dateArgs;
  private String lineSeparator;

  /** 
   * Constructor for LogFormatter. 
   */
  public LogFormatter() {
    super();

    timestampFormat = new MessageFormat(
        "{0,date,MM/dd/yy} {0,time,HH:mm:ss}");

    // The Date and argument array are reused for every record, which is why format is
    // synchronized.
    date = new Date();
    dateArgs = new Object[] {date};

    lineSeparator = System.getProperty("line.separator");
  }

  /**
   * Method which takes the log record and returns a formatted line,
   * followed by the stack trace if there is one.
   * @see Formatter#format(LogRecord) 
   */
  @Override
  public synchronized String format(LogRecord record) {

    StringBuffer logBuffer = new StringBuffer();

    // set time and generate it in the specified format
    date.setTime(record.getMillis());
    StringBuffer dateBuffer = new StringBuffer();
    // MessageFormat is not thread-safe, so it is also kept under the method lock.
    timestampFormat.format(dateArgs, dateBuffer, null);

    // add generated date to the output string
    logBuffer.append(dateBuffer);

    // separate date/time from level
    logBuffer.append(" ");

    // handle formating 
    String message = formatMessage(record);

    // add level to output string, cropped to four characters
    logBuffer.append(record.getLevel().getName().substring(0, 4));

    // add thread id
    logBuffer.append(String.format(" T%04d", Thread.currentThread().getId()));

    // separate level from message
    logBuffer.append(": ");

    // append the message to the output string.
    logBuffer.append(message);

    // Add line seprator at the end of output string.
    logBuffer.append(lineSeparator);

    // if there is an exception join it to output as well. 
    if (record.getThrown() != null) {
      try {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        record.getThrown().printStackTrace(pw);
        pw.close();
        logBuffer.append(sw.toString());
      } catch (Exception ex) {
        // ignore..
      }
    }

    // return the concatenated string
    return logBuffer.toString();
  }
}
