// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.model.messages;

/**
 * A message of a given type attached to a response.
 */
public class Message {

    private final String type;

    public Message(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
