package renretia.c2.navigation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import renretia.c2.model.Collection;

public class CollectionSelectionParser
{
    /**
     * Either id segment may be empty, and a slash after the collection id is required.
     * "/apps/a1/collections/c1/search" gives app a1 and collection c1, while
     * "/apps/a1/collections/c1" does not match.
     */
    private static final Pattern pattern = Pattern.compile( "^/apps/([^/]*)/collections/([^/]*)/.*" );

    /**
     * Parses the path in order to discover the selected Fusion app and collection. Returns a Collection object containing the app and collection IDs respectively in a case of
     * a match found, otherwise null
     *
     * @param path The resource path that contains the app and collection IDs between pre-designated slashes, and all other values separated by slashes after the collection ID
     * @return The selected collection object
     */
    public static Collection parse( String path )
    {
        // matches() must cover the whole path. A null path would throw, so callers check for null
        // first.
        Matcher matcher = pattern.matcher( path );
        Collection collection = null;

        if ( matcher.matches() )
        {
            // Group 2 is the collection ID
            collection = new Collection( matcher.group( 2 ), matcher.group( 1 ) );
        }

        return collection;
    }
}
