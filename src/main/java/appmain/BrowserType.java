package appmain;

/**
 * Browsers the launcher can target; DEFAULT means the system's own choice.
 */
public enum BrowserType {
  DEFAULT, // The system default
  IE, // Internet Explorer 
  CHROME, // Google Chrome
  FIREFOX, // Mozilla Firefox
  SAFARI // Apple Safari
}
