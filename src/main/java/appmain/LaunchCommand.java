package appmain;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A command line to start in a directory; double quotes group a part that holds spaces.
 */
public class LaunchCommand {
  final String command;
  final File dir;
  final boolean waitFor;

  public LaunchCommand(String command, File dir, boolean waitFor) {
    this.command = command;
    this.dir = dir;
    this.waitFor = waitFor;
  }

  public static String quote(String part) {
    return "\"" + part + "\"";
  }

  /**
   * The command's parts: split at spaces outside double quotes, the quotes removed.
   */
  static List<String> split(String command) {
    List<String> parts = new ArrayList<String>();
    StringBuilder part = new StringBuilder();
    boolean quoted = false;
    boolean started = false;
    // E.g. "\"C:\\Program Files\\x.exe\" -a" gives [C:\Program Files\x.exe, -a]; runs of spaces
    // give no empty parts.
    for (char c : command.toCharArray()) {
      if (c == '"') {
        quoted = !quoted;
        // A quote starts a part, so "" on its own yields an empty argument.
        started = true;
      } else if (c == ' ' && !quoted) {
        if (started) {
          parts.add(part.toString());
        }
        part.setLength(0);
        started = false;
      } else {
        part.append(c);
        started = true;
      }
    }
    if (started) {
      parts.add(part.toString());
    }
    return parts;
  }

  /**
   * Starts the command, and waits for it to end when asked to.
   */
  public void execute() throws IOException {
    Logger.info("Launching: " + command);
    // Run directly with no shell, so the parts reach the program as split.
    Process process = new ProcessBuilder(split(command)).directory(dir).start();
    if (waitFor) {
      try {
        process.waitFor();
      } catch (InterruptedException e) {
        // Keeps the interrupt for the caller; the process keeps running.
        Thread.currentThread().interrupt();
      }
    }
  }
}
