/*
 * Reads an alarm's additional-information JSON from a BufferedReader and builds a
 * DetailAdditionInfoModel from it with Gson's streaming JsonReader. ParseDataFromIO walks the
 * top-level object and hands the "Infos" array to readAdditionalInfo, which goes down to
 * alarm-raised data and procedure data, and from there to columns, chart, table and table-column
 * values. The small getXxxValueFromIO helpers read one scalar each, consume JSON nulls and return
 * a default in their place. Every method catches its own IOException and prints it, so a malformed
 * stream yields a partly filled model rather than an exception.
 */
package com.raldaro.spotlightexpress.http.parse;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.raldaro.spotlightexpress.fragment.model.GraphData;
import com.raldaro.spotlightexpress.util.DataArrayUtil;
import com.raldaro.spotlightexpress.util.DateUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmAdditionalInfoParseModel extends ParseModel {

    /**
     * Returns true and consumes the token when the next value is a JSON null, so callers can skip
     * their typed read. It also returns true when peek fails, so the caller then leaves its field
     * unset.
     */
    private boolean checkNodeIsNull(JsonReader reader) {
        try {
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * The default is the current time, and it stays in place when the value is null or the read
     * fails. A string of digits is taken as epoch milliseconds. Any other string goes to
     * DateUtil.parseUtcMillis as a date text. JsonReader.nextString also accepts number tokens, so
     * a bare JSON number such as 1700000000000 takes the first path.
     */
    private long getLongValueFromIO(JsonReader reader) {

        long result = System.currentTimeMillis();

        try {
            if (reader.peek() != JsonToken.NULL) {

                String stringTime = reader.nextString();

                if (DataArrayUtil.isLongNumber(stringTime)) {
                    result = Long.parseLong(stringTime);
                } else {
                    result = DateUtil.parseUtcMillis(stringTime);
                }
            } else {
                reader.skipValue();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Passes no list, so a non-numeric value still yields 50, but its marker point is dropped.
     */
    private double getDoubleValueFromIO(JsonReader reader) {
        return getDoubleValueFromIO(reader, null);

    }

    // A non-numeric value yields 50 and a non-numeric point, which is added to the list when one is given
    private double getDoubleValueFromIO(JsonReader reader, List<GraphData> values) {


        // The value stays 0 for a JSON null or a failed read. A numeric string is parsed as a
        // float before being widened, so it carries only float precision. For a non-numeric value,
        // the string itself is also given to DateUtil.parseUtcMillis as the marker point's
        // timestamp.
        double value = 0.0f;

        try {
            if (reader.peek() != JsonToken.NULL) {
                String stringValue = reader.nextString();

                if (DataArrayUtil.isNumeric(stringValue)) {
                    value = Float.parseFloat(stringValue);
                } else {
                    GraphData data = new GraphData();
                    data.setisNumeric(false);
                    data.setTimestamp(DateUtil.parseUtcMillis(stringValue));
                    value = 50.0f;
                    data.setValue((float)value);
                    if(values !=null) {
                        values.add(data);
                    }
                }

            } else {
                reader.skipValue();
            }

        } catch (IOException e) {
            e.printStackTrace();

        }
        return value;
    }

    /**
     * Returns "" rather than null for a JSON null, so callers such as the "ThresholdVisible" check
     * can call equals on the result directly.
     */
    private String getStringValueFromIO(JsonReader reader) {

        String value = "";

        try {
            if (reader.peek() != JsonToken.NULL) {
                value = reader.nextString();
            } else {
                reader.skipValue();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Turns a table cell into display text, with "-" as the default. An array is bound by Gson and
     * joined, so ["a","b"] becomes "a, b". A scalar is read with nextString.
     */
    private String getTableValueFromIO(JsonReader reader) {

        String value = "-";

        try {
            if (checkJsonNullType(reader)) {
                reader.skipValue();
            } else {
                if (checkJsonArrayType(reader)) {
                    String[] array = new Gson().fromJson(reader,
                            String[].class);
                    value = TextUtils.join(", ", array);
                } else {
                    value = reader.nextString();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Returns an empty list unless checkJsonArrayType reports an array. The list from
     * Arrays.asList is fixed-size and backed by the Gson array, so adding to or removing from it
     * later throws UnsupportedOperationException.
     */
    private List<String> getTableColumnValueFromIO(JsonReader reader) {

        List<String> value = new ArrayList<>();

        try {
            if (checkJsonNullType(reader)) {
                reader.skipValue();
            } else {
                if (checkJsonArrayType(reader)) {
                    String[] array = new Gson().fromJson(reader,
                            String[].class);
                    value = Arrays.asList(array);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * The result is created before reading starts, so the caller always gets a model, even when
     * the stream is empty or malformed. Keys the switch does not name are skipped with skipValue,
     * which keeps the reader aligned on the next name. closeIO runs in finally, so the buffer and
     * reader go to it on success and on failure alike.
     */
    @Override
    public DetailAdditionInfoModel ParseDataFromIO(BufferedReader buffer) {

        DetailAdditionInfoModel values = new DetailAdditionInfoModel();
        JsonReader reader = null;
        try {

            reader = new JsonReader(buffer);

            reader.beginObject();
            while (reader.hasNext()) {
                String nodeName = reader.nextName();

                switch (nodeName) {
                    case "BackgroundArea":
                        values.setBackgroundArea(getStringValueFromIO(reader));
                        break;
                    case "Suggestions":
                        values.setSuggestions(getStringValueFromIO(reader));
                        break;
                    case "Category":
                        values.setCategory(getStringValueFromIO(reader));
                        break;
                    case "AdditionalInformation":
                        // Only a member named "Infos" is parsed; other members are skipped.
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String objectName = reader.nextName();
                            if (objectName.equals("Infos")) {
                                readAdditionalInfo(reader, values);
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        break;
                    case "Supported":
                        // nextBoolean is called only after a null has been ruled out. If the key
                        // is null or absent, setSupported is never called.
                        if (!checkNodeIsNull(reader)) {
                            values.setSupported(reader.nextBoolean());
                        }
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeIO(buffer, reader);
        }

        return values;
    }

    /**
     * Expects an array of objects. Each object becomes a fresh InfoModel, which is appended only
     * after its endObject succeeds, so an object cut off mid-read is not added. Keys are matched
     * exactly, apart from the alarm-raised branch.
     */
    private void readAdditionalInfo(JsonReader reader,
                                    DetailAdditionInfoModel values) {

        try {
            reader.beginArray();
            while (reader.hasNext()) {
                InfoModel model = new InfoModel();
                reader.beginObject();

                while (reader.hasNext()) {
                    String nodeName = reader.nextName();
                    if (nodeName.equals("Name")) {
                        model.setName(getStringValueFromIO(reader));
                    } else if (nodeName.equals("DisplayName")) {
                        model.setDisplayName(getStringValueFromIO(reader));
                    } else if (nodeName.equals("Type")) {
                        model.setType(reader.nextInt());
                    } else if (nodeName.equals("ThresholdVisible")) {
                        // Only the exact string "Y" sets the flag. "y", "N", "" and null (read as
                        // "") all clear it.
                        if (getStringValueFromIO(reader).equals("Y")) {
                            model.setThresholdVisible(true);
                        } else {
                            model.setThresholdVisible(false);
                        }
                    } else if (nodeName.contains("AlarmRaisedData")) {
                        if (!checkNodeIsNull(reader)) {
                            readAlarmRaisedData(reader, model);
                        }
                    } else if (nodeName.equals("ProceduresData")) {
                        if (!checkNodeIsNull(reader)) {
                            readProceduresData(reader, model);
                        }
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                values.addAdditionalInformationItem(model);
            }
            reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * A single ProceduresDataModel collects every element of the array, so a field set by a later
     * element replaces the same field from an earlier one. It is attached to the InfoModel only
     * after endArray, so a failure mid-array leaves the InfoModel without procedure data.
     */
    private void readProceduresData(JsonReader reader, InfoModel model) {

        ProceduresDataModel proModel = new ProceduresDataModel();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();

                while (reader.hasNext()) {
                    String nodeName = reader.nextName();
                    switch (nodeName) {
                        case "ProcedureName":
                            proModel.setProcedureName(getStringValueFromIO(reader));
                            break;
                        case "Columns":
                            if (!checkNodeIsNull(reader)) {
                                proModel.setColumns(readProceduresColumns(reader));
                            }
                            break;
                        case "ChartValues":
                            if (!checkNodeIsNull(reader)) {
                                proModel.setChartValues(readChartValues(reader));
                            }
                            break;
                        case "TableValues":
                            if (!checkNodeIsNull(reader)) {
                                proModel.setTableValues(readTableValues(reader));
                            }
                            break;
                        case "TableColumnValues":
                            if (!checkNodeIsNull(reader)) {
                                proModel.setTableColumnValues(readTableColumnValues(reader));
                            }
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
            }
            reader.endArray();
            model.setProceduresData(proModel);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * This array uses lowercase "name" and "value" keys, unlike the capitalised keys elsewhere.
     * Each object yields one TableValuesModel, even when neither key is present.
     */
    private List<TableValuesModel> readTableValues(JsonReader reader) {

        List<TableValuesModel> listModel = new ArrayList<>();

        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                TableValuesModel tableModel = new TableValuesModel();
                while (reader.hasNext()) {
                    String nodeName = reader.nextName();
                    if (nodeName.equals("name")) {
                        tableModel.setName(getStringValueFromIO(reader));
                    } else if (nodeName.equals("value")) {
                        String stringValue = getTableValueFromIO(reader);
                        // Numeric cells are rounded to one decimal place: "12.34" becomes 123.4,
                        // rounds to 123, and 123 * 0.1f gives about 12.3, which is then turned
                        // into a string with Float.toString. Non-numeric text, including "-" and
                        // joined arrays, is kept as read.
                        if(DataArrayUtil.isNumeric(stringValue)){
                            Float valueFloat = Float.parseFloat(stringValue) * 10;
                            valueFloat = (float) (Math.round(valueFloat));
                            tableModel.setValue(Float.toString(valueFloat * 0.1f));
                        }else {
                            tableModel.setValue(stringValue);
                        }
                    } else {
                        reader.skipValue();
                    }
                }

                listModel.add(tableModel);
                reader.endObject();
            }

            reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return listModel;
    }
    /**
     * Each object's "Values" array becomes that column's list of strings. A null "Values" gives an
     * empty list.
     */
    private List<TableColumnValuesModel> readTableColumnValues(JsonReader reader) {

        List<TableColumnValuesModel> listModel = new ArrayList<>();

        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                TableColumnValuesModel tableModel = new TableColumnValuesModel();
                while (reader.hasNext()) {
                    String nodeName = reader.nextName();
                    if (nodeName.equals("Name")) {
                        tableModel.setName(getStringValueFromIO(reader));
                    } else if (nodeName.equals("Values")) {
                        List<String> values = getTableColumnValueFromIO(reader);
                        tableModel.setValue(values);
                    } else {
                        reader.skipValue();
                    }
                }

                listModel.add(tableModel);
                reader.endObject();
            }

            reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return listModel;
    }


    /**
     * Each array element becomes a named series whose points come from readValues. A series is
     * added even without "Name" or "Values", leaving those fields unset.
     */
    private List<ChartValuesModel> readChartValues(JsonReader reader) {

        List<ChartValuesModel> listModels = new ArrayList<>();

        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                ChartValuesModel chartModel = new ChartValuesModel();
                while (reader.hasNext()) {
                    String nodeName = reader.nextName();
                    if (nodeName.equals("Name")) {
                        chartModel.setName(getStringValueFromIO(reader));
                    } else if (nodeName.equals("Values")) {
                        chartModel.setValues(readValues(reader));
                    } else {
                        reader.skipValue();
                    }
                }
                listModels.add(chartModel);
                reader.endObject();
            }

            reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return listModels;
    }

    /**
     * The "date" and "value" keys are matched ignoring case. Passing the same list to
     * getDoubleValueFromIO means a non-numeric value adds its marker point to the list first,
     * before the point built here is added when its object closes. A point with no "date" key
     * keeps whatever timestamp GraphData starts with.
     */
    private List<GraphData> readValues(JsonReader reader) {

        List<GraphData> values = new ArrayList<>();

        try {
            reader.beginArray();

            while (reader.hasNext()) {
                reader.beginObject();
                GraphData graphData = new GraphData();
                while (reader.hasNext()) {
                    String nodeName = reader.nextName();
                    if (nodeName.equalsIgnoreCase("date")) {
                        graphData.setTimestamp(getLongValueFromIO(reader));
                    } else if (nodeName.equalsIgnoreCase("value")) {
                        double value = getDoubleValueFromIO(reader, values);
                        graphData.setValue((float) value);
                    } else {
                        reader.skipValue();
                    }
                }
                values.add(graphData);
                reader.endObject();
            }

            reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return values;
    }

    /**
     * Builds one ColumnsModel per object from its "Name", "DisplayName" and "ValueType" keys. A
     * null value is stored as "", and a missing key leaves the field unset.
     */
    private List<ColumnsModel> readProceduresColumns(JsonReader reader) {

        List<ColumnsModel> listModel = new ArrayList<>();

        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                ColumnsModel columns = new ColumnsModel();
                while (reader.hasNext()) {
                    String nodeName = reader.nextName();
                    switch (nodeName) {
                        case "Name":
                            columns.setName(getStringValueFromIO(reader));
                            break;
                        case "DisplayName":
                            columns.setDisplayName(getStringValueFromIO(reader));
                            break;
                        case "ValueType":
                            columns.setValueType(getStringValueFromIO(reader));
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }

                }
                listModel.add(columns);
                reader.endObject();
            }

            reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return listModel;
    }

    /**
     * Keys are matched ignoring case. The "Column" value is stored through setColumns. The model
     * is attached only after the object closes without error.
     */
    private void readAlarmRaisedData(JsonReader reader, InfoModel model) {

        try {
            AlarmRaisedDataModel alarmRaised = new AlarmRaisedDataModel();

            reader.beginObject();
            while (reader.hasNext()) {
                String nodeName = reader.nextName();
                if (nodeName.equalsIgnoreCase("ProcedureName")) {
                    alarmRaised.setProcedureName(getStringValueFromIO(reader));
                } else if (nodeName.equalsIgnoreCase("Column")) {
                    alarmRaised.setColumns(getStringValueFromIO(reader));
                } else if (nodeName.equalsIgnoreCase("Value")) {
                    if (!checkNodeIsNull(reader)) {
                        alarmRaised.setValues(readAlarmRaiseValues(reader));
                    }
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            model.setAlarmRaisedData(alarmRaised);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one point. The no-list overload is used, so a non-numeric value gives 50 and no
     * separate marker point.
     */
    private GraphData readAlarmRaiseValues(JsonReader reader) {

        GraphData graphData = new GraphData();

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String nodeName = reader.nextName();
                if (nodeName.equalsIgnoreCase("date")) {
                        graphData.setTimestamp(getLongValueFromIO(reader));
                } else if (nodeName.equalsIgnoreCase("value")) {
                        double value = getDoubleValueFromIO(reader);
                        graphData.setValue((float) value);
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

        } catch (IOException e) {
            e.printStackTrace();
        }


        return graphData;
    }
}
