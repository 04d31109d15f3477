// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.processor;

import renretia.model.Query;

/**
 * Changes a query before the platform searches with it.
 */
public abstract class QueryProcessor extends Processor<Query> {
}
