/*
 * Reads a status payload with a streaming JsonReader and updates the shared DataEngineModel rather
 * than returning parsed objects. ParseDataFromIO walks the top-level array and passes each object
 * to readDiagnosticServer, which descends through readMonitoredServersArray and
 * readMonitoredServer into readSeverityFromAlarmCountsArray and readServerAlarmsArray; the last
 * binds each alarm with Gson. When no account is logged in, each parsed server gets a fresh random
 * id and is inserted into the server table. When logged in, only servers already in the table are
 * updated, and the rest are dropped.
 */
package com.raldaro.spotlightexpress.http.parse;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.raldaro.spotlightexpress.comms.GlobalDefines;
import com.raldaro.spotlightexpress.util.PriorityHelper;
import com.raldaro.spotlightexpress.util.DataArrayUtil;
import com.raldaro.spotlightexpress.util.DateUtil;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.Alarm;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.Server;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.UUID;

/**
 * Parses a JSON array of diagnostic-server objects, each holding monitored servers with alarm
 * counts and alarms, and writes the result into the shared DataEngineModel. IO errors inside an
 * object are printed and skipped; one that ends the read fails the parse.
 */
public class StatusParseModel extends ParseModel {

    /**
     * Captured once in the constructor and used for server lookups and the server table; the
     * timestamp code calls DataEngineModel.getInstance() directly instead.
     */
    private DataEngineModel dataEngineModel = null;

    public StatusParseModel() {
        dataEngineModel = DataEngineModel.getInstance();
    }

    /**
     * Copies the server's identity, technology, current severity and connection type into each of
     * its alarms, so an alarm can be shown without its server. It runs after the alarms are read
     * and the server is merged.
     */
    private void fillInServerInfoIntoAlarm(Server server) {
        for (Alarm alarm : server.alarms.values()) {
            alarm.setServerDisplayName(server.displayName);
            alarm.setDsName(server.dsName);
            alarm.setDsId(server.diagnosticServerId);
            alarm.setServerName(server.serverName);
            alarm.setServerId(server.getId());
            alarm.setServerTech(server.GetTech());
            alarm.setCurServerSeverity(server.currentSeverity());
            alarm.setConnectionType(server.getConnectionTypeString());
        }
    }

    /**
     * The DiagnosticServer built here stays local; only its host and id reach the servers.
     * readMonitoredServer copies them when it starts, so they reach servers only if they come
     * before "monitoredServers" in the stream.
     */
    private void readDiagnosticServer(JsonReader reader) {
        DiagnosticServer diagnosticServer = new DiagnosticServer();
        try {

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                // JSON nulls are skipped for every field, so no setter gets null, and nextString
                // or nextInt never meets a NULL token, which JsonReader would reject with
                // IllegalStateException.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }

                switch (name) {
                    case "diagnosticServerHost":
                        diagnosticServer.setDiagnosticServerHost(reader.nextString());
                        break;
                    case "diagnosticServerId":
                        diagnosticServer.setDiagnosticServerId(reader.nextString());
                        break;
                    case "OwnerID":
                        diagnosticServer.setOwnerID(reader.nextInt());
                        break;
                    case "OwnerGuid":
                        diagnosticServer.setOwnerGuid(reader.nextString());
                        break;
                    case "monitoredServers":
                        readMonitoredServersArray(reader, diagnosticServer);
                        break;
                    case "userAgent":
                        diagnosticServer.setUserAgent(reader.nextString());
                        break;
                    case "datasetTimestampUTC":
                        String utc = reader.nextString();
                        // Numeric values are seconds and only move the timestamp forward;
                        // anything else is parsed as a date string
                        if (DataArrayUtil.isNumeric(utc)) {
                            // Seconds are converted to milliseconds with rounding, e.g. "12.3456"
                            // gives 12345.6, which rounds to 12346 ms; across several diagnostic
                            // servers the largest value wins.
                            long utcMs = Math.round(Double.parseDouble(utc) * 1000);
                            if (utcMs > DataEngineModel.getInstance().getTimeStampUTC()) {
                                DataEngineModel.getInstance().setTimeStampUTC(utcMs);
                            }
                        } else {
                            // Unlike the numeric branch, this one overwrites the stored timestamp
                            // even when the parsed value is older.
                            long parsed = DateUtil.parseUtcMillis(utc);
                            DataEngineModel.getInstance().setTimeStampUTC(parsed);
                        }
                        break;
                    case "isO8601TimestampUTC":
                        diagnosticServer.setISO8601TimestampUTC(reader.nextString());
                        break;
                    default:
                        // Unknown field: skip its value so the reader stays in sync.
                        reader.skipValue();
                        break;
                }
            }

            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at NORMAL_SEVERITY and raises it to the highest severity whose count is above zero,
     * so an empty array or all-zero counts give NORMAL. For entries {key A, value "0"} and {key B,
     * value "3"}, only B is passed to parsePriority.
     */
    private int readSeverityFromAlarmCountsArray(JsonReader reader) {
        int severity = GlobalDefines.NORMAL_SEVERITY;
        String key = "";

        try {
            String name = "";

            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();

                // Reset per entry so one entry's key never carries over to the next; if "value"
                // comes before "key" in an entry, parsePriority receives "".
                key = "";
                name  = "";
                while (reader.hasNext()) {
                    name = reader.nextName();
                    if (name.equalsIgnoreCase("key")) {
                        key = reader.nextString();
                    }
                    else if (name.equalsIgnoreCase("value")) {
                        // nextString also accepts a JSON number and returns its text; a
                        // non-integer string throws NumberFormatException, which the IOException
                        // catches in this class do not handle.
                        int count = Integer.parseInt(reader.nextString());
                        if (count > 0) { //only severities with a non-zero alarm count are considered
                            int keySeverity = PriorityHelper.parsePriority(key); //get the severity
                            if (keySeverity > severity) {
                                severity  = keySeverity; //get max severity
                            }
                        }
                    }
                    else {
                        reader.skipValue();
                    }
                }

                reader.endObject();
            }
            reader.endArray();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return severity;
    }

    /**
     * Each server starts with the diagnostic server's host and id. Nullable strings become "",
     * unknown fields are skipped, and the result is then merged into the model.
     */
    private void readMonitoredServer(JsonReader reader, DiagnosticServer diagnosticServer) {
        Server server = new Server();
        server.dsName = diagnosticServer.getDiagnosticServerHost();
        server.diagnosticServerId = diagnosticServer.getDiagnosticServerId();
        try {

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("connectionName")) {
                    if (reader.peek() != JsonToken.NULL) {
                        server.serverName = reader.nextString();
                    }
                    else {
                        server.serverName = "";
                        reader.nextNull();
                    }
                }
                else if (name.equals("displayName")) {
                    if (reader.peek() != JsonToken.NULL) {
                        server.displayName = reader.nextString();
                    }
                    else {
                        server.displayName = "";
                        reader.nextNull();
                    }
                }
                else if (name.equals("enabled")) {
                    server.monitoringEnabled = reader.nextBoolean();
                }
                else if (name.equals("inOutage")) {
                    server.inOutage = reader.nextBoolean();
                }
                else if (name.equals("outageIgnored")) {
                    server.outageIgnored = reader.nextBoolean();
                }
                else if (name.equals("technology")) {
                    String technology = "";
                    if (reader.peek() != JsonToken.NULL) {
                        technology = reader.nextString();
                    }
                    else {
                        reader.nextNull();
                    }
                    server.SetTech(technology);
                }
		        else if (name.equals("alarmCounts")) {
                    server.statusSeverity = readSeverityFromAlarmCountsArray(reader);
                }
                else if (name.equals("alarms")) {
                    readServerAlarmsArray(reader, server);
                }
                else if(name.equalsIgnoreCase("connectionId")) {
                    server.setId(reader.nextString());
                }
                else {
                    reader.skipValue();
                }
            }

            // An ignored outage does not count as an outage, e.g. inOutage true with outageIgnored
            // true becomes false.
            server.inOutage = (server.inOutage && !server.outageIgnored);

            // With no login, a random id replaces any connectionId read above, so the lookup below
            // almost never finds a match and the server is added as new.
            if (!AccountModel.getInstance().isLoggedIn()) {
                server.setId(UUID.randomUUID().toString());
            }

            // Only outage flags, severity and alarm collections are copied onto an existing
            // server; its names, technology and other fields keep their old values.
            Server oldServer = dataEngineModel.getServer(server.id);
            if (oldServer != null) {
                oldServer.inOutage = server.inOutage;
                oldServer.outageIgnored = server.outageIgnored;
                oldServer.statusSeverity = server.statusSeverity;
                // The parsed server's map and list objects are assigned, not copied, so the stored
                // server now holds the same collections.
                oldServer.alarms = server.alarms;
                oldServer.snoozedAlarms = server.snoozedAlarms;
            }

            Server alarmServer;
            if (!AccountModel.getInstance().isLoggedIn()) {
                server.RefreshAlarmCounts();
                 dataEngineModel.getServerHashtable().put(server.id, server);
                alarmServer = server;
            }
            else {
                // Null when logged in and no server with this id exists; the parsed server is then
                // discarded, and its alarms are not filled in.
                alarmServer = oldServer;
            }

            if (alarmServer != null) {
                // Runs after the merge, so in the logged-in case alarms take the stored server's
                // names and technology rather than the parsed ones.
                fillInServerInfoIntoAlarm(alarmServer);
            }

            reader.endObject();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element is read and stored by readMonitoredServer; nothing is collected or returned
     * here.
     */
    private void readMonitoredServersArray(JsonReader reader, DiagnosticServer diagnosticServer) {
        try {

            reader.beginArray();
            while (reader.hasNext()) {
                readMonitoredServer(reader, diagnosticServer);
            }
            reader.endArray();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the server's alarm map from the array. Gson's fromJson consumes exactly one array
     * element per call, which keeps the reader positioned on the next alarm.
     */
    private void readServerAlarmsArray(JsonReader reader, Server server) {
        try {

            // Cleared first, so alarms missing from the new payload disappear from this server.
            server.alarms.clear();
            Gson gson = new Gson();

            reader.beginArray();
            while (reader.hasNext()) {
                AlarmModel alarmModel = gson.fromJson(reader, AlarmModel.class);
                Alarm alarm = new Alarm();

                alarm.setAlarmName(alarmModel.getName());
                alarm.setDisplayName(alarmModel.getDisplayName());
                alarm.setInternalKey(alarmModel.getInternalKey());
                alarm.setKey(alarmModel.getKey());
                alarm.setSnoozed(alarmModel.isSnoozed());

				alarm.setAlarmId(alarmModel.getAlarmId());
                alarm.setCategory(alarmModel.getCategory());
                alarm.setState(alarmModel.getState());

                // The match ignores case, so "HADR" and "hadr" both become "ha/dr"; the category
                // is set before this check so other values pass through unchanged.
                if (alarmModel.getCategory().equalsIgnoreCase("hadr")) {
                    alarm.setCategory("ha/dr");
                }
                alarm.setSubCategory(alarmModel.getSubCategory());
                alarm.setErrorText(alarmModel.getErrorText());


                // ISO timestamps are stored as UTC milliseconds.
                alarm.setFirstRaised(DateUtil.parseUtcMillis(alarmModel.getFirstRaisedIso()));
                alarm.setLastRaised(DateUtil.parseUtcMillis(alarmModel.getLastRaisedIso()));

                alarm.setThresholdMinValue(alarmModel.getThresholdMinValue());
                alarm.setOccurrences(String.valueOf(alarmModel.getOccurrences()));
                alarm.setSnoozedBy(alarmModel.getSnoozedBy());

                // Snoozed alarms are kept whatever their reported severity. They are forced to
                // NORMAL and appear in both the map and the snoozed list; snoozedUntil is set only
                // when the payload has it.
                if(alarm.getState()== Alarm.AlarmState.Snoozed){
                    if(alarmModel.getSnoozedUntilIso()!=null){
                        alarm.setSnoozedUntil(DateUtil.parseUtcMillis(alarmModel.getSnoozedUntilIso()));
                    }
                    alarm.setSeverity(GlobalDefines.NORMAL_SEVERITY);
                    // The map is keyed by alarm id, so a later alarm with the same id replaces an
                    // earlier one.
                    server.alarms.put(alarm.getAlarmId(), alarm);
                    server.snoozedAlarms.add(alarm);
                }else{
                    // Non-snoozed alarms reported as NORMAL, compared without case, are dropped,
                    // so the map holds only snoozed alarms and alarms with a raised severity.
                    if(!alarmModel.getSeverity().equalsIgnoreCase("NORMAL")) {
                        alarm.setSeverity(PriorityHelper.parseLevel(alarmModel.getSeverity()));
                        server.alarms.put(alarm.getAlarmId(), alarm);
                    }
                }

            }
            reader.endArray();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a top-level JSON array. Both readers are closed in the finally block even after an
     * error. A read cut short or malformed JSON throws, so the request fails instead of "OK".
     */
    @Override
    public Object ParseDataFromIO(BufferedReader bufferedReader) {
        JsonReader reader = null;
        try {

            reader = new JsonReader(bufferedReader);
            reader.beginArray();
            while (reader.hasNext()) {
                readDiagnosticServer(reader);
            }
            reader.endArray();

        }
        catch (IOException e) {
            // Only IOExceptions raised at this outer level arrive here, and wrapping them in the
            // unchecked JsonIOException lets them leave a method with no throws clause.
            throw new JsonIOException(e);
        }
        finally {
            closeIO(bufferedReader, reader);
        }
        // The constant only signals success, since the parsed data now sits in DataEngineModel.
        return "OK";
    }

}
