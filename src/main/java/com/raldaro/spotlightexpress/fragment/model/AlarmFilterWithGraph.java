/*
 * Extends the alarm filter with a list of graph points, stored by reference and null until set.
 */
package com.raldaro.spotlightexpress.fragment.model;

import java.util.List;

public class AlarmFilterWithGraph extends AlarmFilter {
    private List<GraphPoint> graphData;

    public List<GraphPoint> getGraphData() {
        return graphData;
    }

    public void setGraphData(List<GraphPoint> graphData) {
        this.graphData = graphData;
    }
}
