/*
 * Streams a monitored-server JSON object into the MonitorModel this parser owns. ParseDataFromIO
 * reads the observation time, hands each member that checkJsonObjectType accepts to
 * readObjectFromIO, and skips the rest. Inside each such object, nested objects become AlarmFilter
 * entries filled by readControlObjectFromIO, arrays go to readValueArrayFromIO, and scalars become
 * AlarmFilter entries holding the value as detail. The model is created once in the constructor
 * and shared by every call, so parsing twice with one instance merges both responses into the same
 * maps. IO errors are printed rather than thrown, and the partly filled model is returned.
 */
package com.raldaro.spotlightexpress.http.parse;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.raldaro.spotlightexpress.util.DataArrayUtil;
import com.raldaro.spotlightexpress.util.DateUtil;
import com.raldaro.spotlightexpress.fragment.model.AlarmFilter;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MonitorServerParseModel extends ParseModel {
    private MonitorModel monitorModel;

    public MonitorServerParseModel() {
        this.monitorModel = new MonitorModel();
    }

    @Override
    public MonitorModel ParseDataFromIO(BufferedReader in) {
        JsonReader rd = null;
        try {
            rd = new JsonReader(in);

            rd.beginObject();
            while (rd.hasNext()) {

                String key = rd.nextName();

                // Object-valued members are descended into, with their own key passed along as the
                // parent key.
                if (checkJsonObjectType(rd)) {
                    readObjectFromIO(key, rd);
                    continue;
                }

                if (key.equalsIgnoreCase("observationTime")) {
                    // either epoch millis or a date string
                    String longInString = rd.nextString();
                    // JsonReader also returns a numeric token as its text, so 1500 becomes "1500"
                    // and is stored as 1500. Any non-numeric string goes to
                    // DateUtil.parseUtcMillis instead.
                    if (DataArrayUtil.isNumeric(longInString)) {
                        monitorModel.setObservationTime(Long.parseLong(longInString));
                    } else {
                        monitorModel.setObservationTime(DateUtil.parseUtcMillis(longInString));
                    }

                    continue;
                }

                rd.skipValue();
            }

            rd.endObject();

            return monitorModel;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeIO(in, rd);
        }
        // Reached after an IOException, returning the same model with whatever was stored before
        // the failure.
        return monitorModel;
    }

    /**
     * Entries go into one flat map under their inner key, without the parent's name. The same
     * inner key under two parents therefore ends up as one entry, and the later one wins. The only
     * prefixed key is cpu's elapsedTime, stored as "cpu-elapsedTime".
     */
    private void readObjectFromIO(String fkey, JsonReader rd) {
        try {
            if (!checkJsonObjectType(rd)) {
                rd.skipValue();
                return;
            }
            rd.beginObject();

            while (rd.hasNext()) {
                String key = rd.nextName();
                //Value类型
                if (checkJsonObjectType(rd)) {
                    AlarmFilter controlDataModel = new AlarmFilter();
                    // The filter is stored before it is filled. Because the map holds the
                    // reference, the values read next still appear in the entry, and a failure
                    // midway leaves it partly filled.
                    monitorModel.put(key, controlDataModel);
                    readControlObjectFromIO(rd, controlDataModel);
                    continue;
                }

                if (checkJsonArrayType(rd)) {
                    readValueArrayFromIO(key, rd);
                    continue;
                }

                AlarmFilter dataModel = new AlarmFilter();

                if (fkey.equalsIgnoreCase("cpu") && key.equalsIgnoreCase("elapsedTime")) {
                    monitorModel.put(fkey + "-" + key, dataModel);
                } else {
                    monitorModel.put(key, dataModel);
                }

                // Booleans are stored as booleans. Other scalars go through getNextString, so a
                // number such as 42 is stored as the text "42" and null as "".
                if (checkJsonBooleanType(rd)) {
                    dataModel.setDetail(rd.nextBoolean());
                } else {
                    dataModel.setDetail(getNextString(rd));
                }

            }

            rd.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only disks, bytesInOutPerSec and names are kept, matched without regard to case; the last
     * two are stored under the key as spelled in the JSON. Other arrays are skipped.
     */
    private void readValueArrayFromIO(String key, JsonReader rd) {
        try {
            if (key.equalsIgnoreCase("disks")) {
                readDiskArray(rd);
            } else if (key.equalsIgnoreCase("bytesInOutPerSec")) {
                Gson gs = new Gson();
                // Gson's string binding turns numbers into their text too, so [10, 20] becomes
                // {"10", "20"}.
                Object[] values = gs.fromJson(rd, String[].class);
                monitorModel.put(key, values);
            } else if (key.equalsIgnoreCase("names")) {
                Gson gs = new Gson();
                Object[] values = gs.fromJson(rd, String[].class);
                monitorModel.put(key, values);
            } else {
                rd.skipValue();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element becomes one AlarmFilter, in order. A non-object element is skipped by
     * readControlObjectFromIO yet still adds an empty AlarmFilter, so [{"name":"C:"}, 7] yields
     * two entries. The array is stored under the fixed key "disks".
     */
    private void readDiskArray(JsonReader rd) {
        try {
            if (!checkJsonArrayType(rd)) {
                rd.skipValue();
                return;
            }

            List<AlarmFilter> list = new ArrayList<>();
            rd.beginArray();
            while (rd.hasNext()) {
                AlarmFilter dataModel = new AlarmFilter();
                readControlObjectFromIO(rd, dataModel);
                list.add(dataModel);
            }
            rd.endArray();
            monitorModel.put("disks", list.toArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A JSON null yields an empty array instead of null, and so does an IOException.
     */
    private String[] getNextStringArray(JsonReader rd) {
        try {
            if (checkJsonNullType(rd)) {
                rd.skipValue();
                return new String[]{};
            } else {
                Gson gs = new Gson();
                return gs.fromJson(rd, String[].class);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String[]{};
    }

    /**
     * A JSON null yields "" instead of null, so callers never receive null from here.
     */
    private String getNextString(JsonReader rd) {
        try {
            if (checkJsonNullType(rd)) {
                rd.skipValue();
                return "";
            } else {
                return rd.nextString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Fills an existing filter from one object. value and usedPCT both go through setDetail,
     * status sets the severity filter, name sets the name, categories and subCategories become
     * string arrays, and alarms is passed to readAlarmsArray. A non-object value is skipped and
     * leaves the filter untouched.
     */
    private void readControlObjectFromIO(JsonReader rd, AlarmFilter controlDataModel) {
        try {
            if (!checkJsonObjectType(rd)) {
                rd.skipValue();
                return;
            }

            rd.beginObject();
            while (rd.hasNext()) {
                String Key = rd.nextName();
                if (Key.equalsIgnoreCase("value")) {
                    controlDataModel.setDetail(getNextString(rd));
                    continue;
                }

                if (Key.equalsIgnoreCase("status")) {
                    controlDataModel.setSeverityFilter(getNextString(rd));
                    continue;
                }

                if (Key.equalsIgnoreCase("alarms")) {
                    readAlarmsArray(rd, controlDataModel);
                    continue;
                }

                if (Key.equalsIgnoreCase("name")) {
                    controlDataModel.setName(getNextString(rd));
                    continue;
                }

                if (Key.equalsIgnoreCase("usedPCT")) {
                    controlDataModel.setDetail(rd.nextDouble());
                    continue;
                }

                if (Key.equalsIgnoreCase("categories")) {
                    controlDataModel.setCategories(getNextStringArray(rd));
                    continue;
                }
                if (Key.equalsIgnoreCase("subCategories")) {
                    controlDataModel.setSubCategories(getNextStringArray(rd));
                    continue;
                }
                rd.skipValue();
            }
            rd.endObject();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
