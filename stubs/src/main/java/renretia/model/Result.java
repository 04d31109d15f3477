// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.model;

/**
 * A content item returned by a search.
 */
public class Result extends Content {

    public Result() {
    }

    public Result(String id) {
        super(id);
    }
}
