/*
 * Checks that CollectionSelectionParser finds app and collection only in a path with a segment
 * after /apps/<app>/collections/<collection>, and gives null otherwise.
 */
package renretia.c2.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import renretia.c2.model.Collection;

public class CollectionSelectionParserTest {

    @Test
    public void parsesAppAndCollectionOnlyFromACollectionSubPath() {
        assertEquals(new Collection("c1", "a1"), CollectionSelectionParser.parse("/apps/a1/collections/c1/search"));
        assertNull(CollectionSelectionParser.parse("/apps/a1/collections/c1"));
        assertNull(CollectionSelectionParser.parse("/apps/a1/search/c1/x"));
    }
}
