// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.processor;

import renretia.model.Response;

/**
 * Changes a response after the platform has searched.
 */
public abstract class ResponseProcessor extends Processor<Response> {
}
