/*
 * Parses a monitoring-trends JSON object into a map from a string key to an AlarmFilterWithGraph
 * holding a point series, an optional severity and alarm ids. ParseDataFromIO walks the top-level
 * members: "disksData" goes through the two disk readers, "trends" through the single-argument
 * readObjectFromIO, and other arrays or objects are read in place. Every reader writes into the
 * shared trendsMap, which is returned; an equal key replaces the earlier entry, and entries from
 * earlier calls on the same instance stay.
 */
package com.raldaro.spotlightexpress.http.parse;

import com.google.gson.stream.JsonReader;
import com.raldaro.spotlightexpress.fragment.model.AlarmFilterWithGraph;
import com.raldaro.spotlightexpress.fragment.model.GraphPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MonitorTrendsParse extends ParseModel {
    public static class TrendsMap extends Hashtable<String, AlarmFilterWithGraph> {}

    private TrendsMap trendsMap = new TrendsMap();

    /**
     * Reads an array of {"date", "value"} objects, skipping other members; e.g.
     * [{"date":1000,"value":2.5}] yields one point with timestamp 1000 and value 2.5f. A non-array
     * value is consumed and an empty list returned, so the stream stays in step.
     */
    private List<GraphPoint> readColumnArray(JsonReader reader) {
        List<GraphPoint> points = new ArrayList<>();
        try {
            if (!checkJsonArrayType(reader)) {
                reader.skipValue();
                return points;
            }

            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                GraphPoint point = new GraphPoint();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equalsIgnoreCase("date")) {
                        point.setTimestamp(reader.nextLong());
                    } else if (name.equalsIgnoreCase("value")) {
                        point.setValue((float) reader.nextDouble());
                    } else {
                        reader.skipValue();
                    }
                }
                // A point is kept even when its object lacks "date" or "value"; those fields are
                // then not set here.
                points.add(point);
                reader.endObject();
            }
            reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return points;
    }

    /**
     * Reads one disk component; entries are stored under "component@#name".
     */
    private void readDiskObjectFromIO(String component, JsonReader reader) {
        try {
            if (!checkJsonObjectType(reader)) {
                reader.skipValue();
                return;
            }
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Object members go through the value/status reader and arrays become a bare point
                // series; e.g. component "C" with member "used" gives key "C@#used". Scalars are
                // skipped.
                if (checkJsonObjectType(reader)) {
                    readObjectFromIO(component+"@#"+name, reader);
                } else if (checkJsonArrayType(reader)) {
                    AlarmFilterWithGraph graph = new AlarmFilterWithGraph();
                    graph.setGraphData(readColumnArray(reader));
                    trendsMap.put(component+"@#"+name, graph);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one graph: "value" holds the point array, a non-null "status" becomes the severity
     * filter, and "Alarms" supplies alarm ids. A null "status" fails the test and is consumed by
     * skipValue.
     */
    private void readObjectFromIO(String component, JsonReader reader) {
        try {
            if (!checkJsonObjectType(reader)) {
                reader.skipValue();
                return;
            }
            reader.beginObject();
            AlarmFilterWithGraph graph = new AlarmFilterWithGraph();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("value")) {
                    graph.setGraphData(readColumnArray(reader));
                } else if (name.equalsIgnoreCase("status") && !checkJsonNullType(reader)) {
                    graph.setSeverityFilter(reader.nextString());
                } else if (name.equalsIgnoreCase("Alarms")) {
                    readAlarmsArray(reader, graph);
                } else {
                    reader.skipValue();
                }
            }
            // The graph is stored even if no known member was present, so each object read here
            // adds an entry.
            trendsMap.put(component, graph);
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each array member of "trends" becomes a series under its own name; other members go to the
     * keyed reader, which skips anything that is not an object.
     */
    private void readObjectFromIO(JsonReader reader) {
        try {
            if (!checkJsonObjectType(reader)) {
                reader.skipValue();
                return;
            }
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (checkJsonArrayType(reader)) {
                    AlarmFilterWithGraph graph = new AlarmFilterWithGraph();
                    graph.setGraphData(readColumnArray(reader));
                    trendsMap.put(name, graph);
                } else {
                    readObjectFromIO(name, reader);
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "disksData" object; each member is a disk component.
     */
    private void readDiskObjectFromIO(JsonReader reader) {
        try {
            if (!checkJsonObjectType(reader)) {
                reader.skipValue();
                return;
            }
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // The member name is the disk component that prefixes the keys of its entries.
                readDiskObjectFromIO(name, reader);
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Member names match case-insensitively and the two time members are discarded. An IOException
     * is printed and the map built so far returned; both the JsonReader and the stream are closed
     * either way.
     */
    @Override
    public Map<String,AlarmFilterWithGraph> ParseDataFromIO(BufferedReader bufferedReader) {
        JsonReader reader = null;
        try {
            reader = new JsonReader(bufferedReader);
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("disksData")) {
                    readDiskObjectFromIO(reader);
                } else if (name.equalsIgnoreCase("ObservationTime") || name.equalsIgnoreCase("nextCollectionTime")) {
                    reader.skipValue();
                } else if (name.equalsIgnoreCase("trends")) {
                    readObjectFromIO(reader);
                } else if (checkJsonArrayType(reader)) {
					AlarmFilterWithGraph graph = new AlarmFilterWithGraph();
					graph.setGraphData(readColumnArray(reader));
					trendsMap.put(name, graph);
				} else if (checkJsonObjectType(reader)) {
					readObjectFromIO(name, reader);
				} else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            this.closeIO(bufferedReader, reader);
        }
        return trendsMap;
    }

}
