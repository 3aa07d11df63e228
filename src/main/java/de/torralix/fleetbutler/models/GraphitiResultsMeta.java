/*
 * Reads the meta object of a Graphiti list response into nested plain holders, so the overall
 * total sits at stats.total.count; unknown keys are skipped at each level, and any level absent
 * from the body stays null.
 */
package de.torralix.fleetbutler.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The meta block of a Graphiti list answer; stats are there only when the request asked for them
 * (e.g. "stats[total]=count").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiResultsMeta {

    @JsonProperty("stats")
    public Stats stats;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Stats {
        @JsonProperty("total")
        public Total total;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Total {
        /**
         * The number of all records matching the filter, over all pages.
         */
        @JsonProperty("count")
        public Integer count;
    }
}
