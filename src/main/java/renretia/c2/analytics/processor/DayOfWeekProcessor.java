/*
 * Keeps only the facet filters whose actual value is a full English weekday name, in any letter
 * case, and orders them Monday first through Sunday.
 */
package renretia.c2.analytics.processor;

import java.util.stream.Collectors;

import renretia.model.Facet;
import renretia.search.processors.AbstractNamedFacetProcessor;

public class DayOfWeekProcessor extends AbstractNamedFacetProcessor {

    private enum DayOfWeekEnum {
        MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
    }

    private class DayOfWeek implements Comparable<DayOfWeek> {

        public DayOfWeekEnum day;

        public DayOfWeek(String day) {
            try {
                // An unknown name makes valueOf throw, and a null name makes toUpperCase throw.
                // Both are caught, so day stays null and the filter is removed.
                this.day = DayOfWeekEnum.valueOf(day.toUpperCase());
            } catch (Exception e) {
                //invalid day
            }
        }

        @Override
        public int compareTo(DayOfWeek o) {
            // A null day on either side compares as equal, though the filtering step means no such
            // filter reaches the sort.
            if (this.day != null && o != null && o.day != null) {
                if (this.day.ordinal() > o.day.ordinal()) {
                    return 1;
                } else if (this.day.ordinal() < o.day.ordinal()) {
                    return -1;
                } else if (this.day.ordinal() == o.day.ordinal()) {
                    return 0;
                }
            }
            return 0;
        }
    }

    public DayOfWeekProcessor() {
    }

    @Override
    public void processFacet(Facet facet) {
        // Locking on the processor instance makes concurrent processFacet calls on it run one at a
        // time.
        synchronized (this) {
            facet.setFilters((facet.getFilters()
                    .stream()
                    .filter(f -> new DayOfWeek(f.getValue().getActualAsString()).day != null)
                    .collect(Collectors.toList())));
            // Example: "sunday", "Monday" and "Fri" become "Monday", "sunday"; "Fri" was dropped
            // because valueOf needs the full name.
            facet.getFilters().sort((f1, f2) -> new DayOfWeek(f1.getValue().getActualAsString()).compareTo(new DayOfWeek(f2.getValue().getActualAsString())));
        }
    }
}
