/*
 * Prepares configuration for a test class. It loads the bundled settings.properties, overrides the
 * given keys, writes the result and the given platforms.json into a folder, and points
 * Fig.CONF_PROPERTY at that folder. clear removes the property again, so classes that call use
 * also call clear in @AfterClass.
 */
package renretia.c2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import renretia.fig.Fig;

/**
 * Writes a settings folder (the app's settings.properties with some settings changed, and the
 * given platforms.json) and points the settings at it, as -Drenretia.conf does.
 */
public class TestSettings {

    public static void use(File folder, String platformsJson, String... settings) throws IOException {
        Properties properties = new Properties();
        properties.load(TestSettings.class.getResourceAsStream("/conf/settings.properties"));
        // settings holds names and values in turn, for example "port", "8080". An odd count makes
        // settings[i + 1] throw ArrayIndexOutOfBoundsException before any file is written.
        for (int i = 0; i < settings.length; i += 2) {
            properties.setProperty(settings[i], settings[i + 1]);
        }
        try (OutputStream out = new FileOutputStream(new File(folder, "settings.properties"))) {
            properties.store(out, null);
        }
        Files.writeString(new File(folder, "platforms.json").toPath(), platformsJson);
        // The property is set only after both files exist, so anything that reads it finds the
        // folder complete.
        System.setProperty(Fig.CONF_PROPERTY, folder.getPath());
    }

    public static void clear() {
        System.clearProperty(Fig.CONF_PROPERTY);
    }
}
