// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.service.rest;

/**
 * A message a REST resource answers with.
 */
public class WebServiceMessage {

    private final String message;

    public WebServiceMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
