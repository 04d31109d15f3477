package renretia.c2.analytics.processor.response;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.c2.analytics.processor.query.FacetSearchQueryProcessor;
import renretia.model.Facet;
import renretia.model.Facts;
import renretia.model.Field;
import renretia.model.Response;
import renretia.model.Result;
import renretia.model.messages.Group;
import renretia.model.messages.Message;
import renretia.processor.ResponseProcessor;

/**
 * Turns each filter of the requested facets of a response into a search result.
 */
public class FacetSearchResponseProcessor extends ResponseProcessor {

    private static final Logger logger = LoggerFactory.getLogger(FacetSearchResponseProcessor.class);

    public static final String PARAMETER_FACETS = "facets";
    public static final String PARAMETER_TYPES = "types";


    @Override
    public Response change(Response payload) {

        Response response = new Response();
        response.setQuery(payload.getQuery());

        // The query ran with 0 results per page, so the page size stored by
        // FacetSearchQueryProcessor is put back before the page is computed.
        if (response.getQuery().getCustomParameters().hasParameter(FacetSearchQueryProcessor.PARAMETER_RPP)) {

            long rpp = response.getQuery().getCustomParameters().getParameterLongValue(FacetSearchQueryProcessor.PARAMETER_RPP);
            response.getQuery().setResultsPerPage(rpp);

        }

        response.setPlatform(payload.getPlatform());
        response.setPage(response.getQuery().getPage());

        // The facet list from the query's search_facet parameter takes precedence over this
        // processor's own 'facets' parameter.
        String facetsString = payload.getQuery().getCustomParameters().hasParameter(FacetSearchQueryProcessor.PARAMETER_FACET) ?
                payload.getQuery().getCustomParameters().getParameterStringValue(FacetSearchQueryProcessor.PARAMETER_FACET) :
                getParameterStringValue(PARAMETER_FACETS);

        long hits = 0;

        if (facetsString != null) {

            // Types pair with facets by position. Facets beyond the end of the types list get no
            // type field.
            String[] types = hasParameter(PARAMETER_TYPES) ? getParameterStringValue(PARAMETER_TYPES).split(",") : new String[]{};

            String[] facets = facetsString.split(",");

            for (int i = 0; i < facets.length; i++) {

                // Copied into a local so the lambda below can use it.
                int index = i;
                String facetId = facets[i];

                Facet facet = payload.getFacet(facetId);

                if (facet != null) {

                    // Hits start as the number of returned options, summed over the facets.
                    hits += facet.getFilters().size();
                    logger.debug("Transforming facet '{}' into a search response", facetId);

                    // get the actual number of facet options rather than the number returned
                    // a facet might have 200 options available but only the first 100 returned by this query
                    List<Message> messageList = payload.getMessages(new String[]{"stats"});
                    // FacetSearchQueryProcessor asks for stats on each facet in turn, so each facet
                    // reads the stats message at its own position.
                    if (messageList != null && messageList.size() > index) {

                        Message msg = messageList.get(index);
                        logger.debug("Stats message {}", msg);

                        if (msg instanceof Group) {

                            Group stats = (Group) msg;
                            Facts facts = stats.getFacts();

                            logger.debug("Facet facts {}", facts);

                            if (facts != null && facts.get("cardinality") != null) {

                                // The cardinality replaces this facet's returned options in the sum.
                                long cardinality = (Long) facts.getFirst("cardinality");
                                hits += cardinality - facet.getFilters().size();
                                logger.debug("Got cardinality stats {} for facet '{}'", cardinality, facetId);

                            }


                        }

                    }

                    // Each ratio is the option's count over this sum. For example, a count of 25
                    // out of a total of 100 gives 0.25.
                    final double total = facet.getSumOfCounts();

                    facet.getFilters().forEach(filter -> {

                        // The option value serves as the result id.
                        Result result = new Result(filter.getValue().getActualAsString());

                        result.addField(new Field("value", filter.getValue().getActualAsString()));          // the actual field/url value
                        result.addField(new Field("count", filter.getCount()));                              // count for this option
                        result.addField(new Field("ratio", filter.getCount() / total));                      // share of this option in the sum of all counts of the facet

                        if (types != null && types.length > index) {
                            result.addField(new Field("type", types[index]));
                        }

                        response.addResult(result);

                    });

                }
            }

        }

        response.setHits(hits);

        return response;
    }
}
