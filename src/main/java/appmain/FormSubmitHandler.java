package appmain;

/**
 * Receives a form's action URL and its data string in place of the default submission.
 */
public interface FormSubmitHandler {
    void submit(String url, String data);
}
