// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia;

import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;

/**
 * Base of the plug-in modules: a priority, and the host's event bus, set before the module is
 * installed.
 */
public abstract class AbstractRenreTiaModule extends AbstractModule implements RenreTiaModule {

    private final Priority priority;

    protected EventBus eventBus;

    protected AbstractRenreTiaModule(Priority priority) {
        this.priority = priority;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }
}
