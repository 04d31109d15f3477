// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.model.messages;

import renretia.model.Facts;

/**
 * A message carrying facts, such as a search server's stats.
 */
public class Group extends Message {

    private final Facts facts = new Facts();

    public Group(String type) {
        super(type);
    }

    public Facts getFacts() {
        return facts;
    }
}
