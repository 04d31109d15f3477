/*
 * Used by Report for its facetNames field. Elements are written in the set's iteration order,
 * which for the default HashSet is unspecified.
 */
package renretia.c2.report.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

/**
 * Writes a set of facet names as a JSON array; an empty set writes an empty array.
 */
public class FacetNameSerializer extends JsonSerializer<Set<String>> {

    @Override
    public void serialize(Set<String> set, JsonGenerator jsonGenerator, SerializerProvider serializerProvider)
            throws IOException, JsonProcessingException {
        // Passing the size tells the generator the element count before the elements are written.
        jsonGenerator.writeStartArray(set.size());
        for (Iterator<String> i = set.iterator(); i.hasNext(); ) {
            String s = i.next();
            jsonGenerator.writeString(s);
        }
        jsonGenerator.writeEndArray();
    }
}
