// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia;

import com.google.inject.Module;

/**
 * A plug-in's Guice module, registered in META-INF/services/renretia.RenreTiaModule; the host
 * installs the modules in priority order, highest first.
 */
public interface RenreTiaModule extends Module {

    enum Priority {
        HIGHEST, LOWEST
    }

    Priority getPriority();
}
