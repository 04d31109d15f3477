// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.platform;

import com.google.common.eventbus.EventBus;

import renretia.model.Content;
import renretia.model.Parameters;

/**
 * A platform with parameters, on the host's event bus; it refuses updates unless it says otherwise.
 */
public abstract class AbstractPlatform implements Platform {

    protected final EventBus eventBus;

    protected final Parameters parameters = new Parameters();

    protected AbstractPlatform(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void update(Content... contents) throws PlatformException {
        throw new PlatformException(getClass().getSimpleName() + " cannot be updated");
    }

    @Override
    public void setParameterValue(String name, Object value) {
        parameters.put(name, value != null ? value.toString() : null);
    }
}
