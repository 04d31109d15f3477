/*
 * Runs the UpdateQueryType script against an in-memory activity platform that reads and writes a
 * temporary JSON file. It checks that query signals become request signals flagged by has_query
 * while other signals stay, and that a second run finds nothing to do.
 */
package renretia.c2.scripts;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renretia.c2.TestSettings;

public class UpdateQueryTypeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearSettings() {
        // TestSettings.use is a static call, so its settings are not tied to this test instance
        // and are reset here after each test.
        TestSettings.clear();
    }

    /**
     * Captures what main prints; the finally restores System.out even when main throws.
     */
    private static String run() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            UpdateQueryType.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void querySignalsBecomeRequestsWithHasQuery() throws Exception {
        File data = folder.newFile("activity.json");
        // Signals 1 to 3 carry query text, 4 and 5 are queries without it, and 6 is a click, so
        // five are query signals.
        Files.writeString(data.toPath(), "[{\"id\":\"1\",\"type\":\"query\",\"query\":\"shoes\",\"user_id\":\"alice\"},"
                + "{\"id\":\"2\",\"type\":\"query\",\"query\":\"boots\"},{\"id\":\"3\",\"type\":\"query\",\"query\":\"shoes\"},"
                + "{\"id\":\"4\",\"type\":\"query\",\"user_id\":\"bob\"},{\"id\":\"5\",\"type\":\"query\"},"
                + "{\"id\":\"6\",\"type\":\"click\",\"path\":\"/\"}]");
        TestSettings.use(folder.getRoot(), """
                {"platforms.activity": {"class": "renretia.stub.InMemoryPlatform", "parameters": {"data": "%s",
                 "mapper": "renretia.c2.analytics.content.QueryParameterisedSignalContentMapper"}}}
                """.formatted(data.getPath()));

        assertEquals("Updating 5 query signals\n", run());

        JsonNode signals = new ObjectMapper().readTree(data);
        for (int i = 0; i < 5; i++) {
            assertEquals("request", signals.get(i).get("type").asText());
            // has_query must be written on all five, false included, because a missing field makes
            // get return null and the asBoolean call would then throw NullPointerException.
            assertEquals(i < 3, signals.get(i).get("has_query").asBoolean());
        }
        assertEquals("click", signals.get(5).get("type").asText());
        // With no query signals left, a second run prints nothing.
        assertEquals("", run());
    }
}
