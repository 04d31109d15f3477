// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia;

import com.google.inject.Inject;
import com.google.inject.Injector;

/**
 * The running application, with the injector that InitializerModule built.
 */
public class RenreTiaApplication {

    private static final RenreTiaApplication INSTANCE = new RenreTiaApplication();

    @Inject
    private Injector injector;

    public static RenreTiaApplication getInstance() {
        return INSTANCE;
    }

    public Injector getInjector() {
        return injector;
    }
}
