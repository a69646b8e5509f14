/*
 * Holds one named chart series built by readChartValues.
 */
package com.raldaro.spotlightexpress.http.parse;

import com.raldaro.spotlightexpress.fragment.model.GraphData;
import com.raldaro.spotlightexpress.util.ListSorter;

import java.util.List;

public class ChartValuesModel {

    private String Name;
    private List<GraphData> Values;

    public String getName() {
        return Name;
    }

    /**
     * Calls ListSorter.sortByTimestamp on the stored list with "asc" before returning that same
     * list, so every read works on the list held here rather than on a separate copy.
     */
    public List<GraphData> getValues() {

        ListSorter<GraphData> sorter = new ListSorter<>();
        sorter.sortByTimestamp(Values,"asc");
        return Values;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public void setValues(List<GraphData> values) {
        this.Values = values;
    }
}
