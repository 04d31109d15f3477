// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.fig;

import com.google.inject.Singleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The app's settings: conf/settings.properties and the other files of conf/, read from the
 * classpath, or from the folder that the system property renretia.conf names.
 */
@Singleton
public class Fig {

    public static final String CONF_PROPERTY = "renretia.conf";

    private final Properties settings = new Properties();

    public Fig() {
        try (InputStream in = open("settings.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String get(String key) {
        return settings.getProperty(key);
    }

    /**
     * Opens a file of the settings folder.
     */
    public InputStream open(String name) throws IOException {
        String folder = System.getProperty(CONF_PROPERTY);
        if (folder != null) {
            return new FileInputStream(new File(folder, name));
        }
        InputStream in = Fig.class.getResourceAsStream("/conf/" + name);
        if (in == null) {
            throw new FileNotFoundException("conf/" + name);
        }
        return in;
    }
}
