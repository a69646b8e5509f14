/*
 * Applies a JSON array of per-connection status entries to the shared DataEngineModel singleton.
 * ParseDataFromIO resets the system-wide highest severity and then streams the array one
 * ConciseBean at a time. Each entry first feeds the running maximum in updateSysHighestSeverity,
 * then findConnectionToUpdate overwrites the alarm counts of the Server registered under its
 * connection id. Entries for unknown servers or servers with monitoring disabled still count
 * toward the maximum but change no server. The method returns the fixed string "OK", read failures
 * surface as JsonIOException, and closeIO runs on both paths.
 */
package com.raldaro.spotlightexpress.http.parse;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.Server;

import java.io.BufferedReader;
import java.io.IOException;

public class ConnectionStatusParseModel extends ParseModel {

    @Override
    public Object ParseDataFromIO(BufferedReader in) {
        // The reset has to come before the loop so the maximum reflects this response only;
        // without it a higher severity from an earlier response would never drop.
        DataEngineModel.getInstance().resetSystemHighSeverity();

        JsonReader rd = null;
        try {
            rd = new JsonReader(in);

            rd.beginArray();

            Gson gson = new Gson();

            while (rd.hasNext()) {
                // Each call makes Gson consume exactly one array element from the shared reader,
                // so the loop walks the array without loading it whole.
                ConciseBean bean = gson.fromJson(rd, ConciseBean.class);
                updateSysHighestSeverity(bean);
                findConnectionToUpdate(bean);

            }
            rd.endArray();

        } catch (IOException e) {
            // A read cut short fails the request. Any servers already updated keep their new
            // values.
            throw new JsonIOException(e);
        } finally {
            // rd can still be null here if the JsonReader was never created, so closeIO receives
            // both the raw input and the wrapper.
            closeIO(in, rd);
        }

        return "OK";

    }

    private void findConnectionToUpdate(ConciseBean bean) {
        Server server = DataEngineModel.getInstance().getServerHashtable().get(bean.getConnectionId());
        if (server == null) return;
        if (!server.monitoringEnabled) {
            return;
        }

        server.setAlarmStatus();
        // A missing alarmCounts object zeroes all five counts rather than leaving the previous
        // response's values on the server.
        if (bean.alarmCounts != null) {
            server.countOfHighAlarms = bean.alarmCounts.getHigh();
            server.countOfMedAlarms = bean.alarmCounts.getMedium();
            server.countOfLowAlarms = bean.alarmCounts.getLow();
            server.countOfInfoAlarms = bean.alarmCounts.getInformation();
            server.countOfNorAlarms = bean.alarmCounts.getNormal();
        } else {
            server.countOfHighAlarms = 0;
            server.countOfMedAlarms = 0;
            server.countOfLowAlarms = 0;
            server.countOfInfoAlarms = 0;
            server.countOfNorAlarms = 0;
        }

    }

    /**
     * Keeps a running maximum with a strict comparison. After the reset, statuses 2, 4, 3 in that
     * order leave 4, provided the reset value is below 2; an equal status causes no write.
     */
    private void updateSysHighestSeverity(ConciseBean bean) {
        DataEngineModel dataEngineModel = DataEngineModel.getInstance();
        int curSysHighSeverity = dataEngineModel.getSystemHighSeverity();
        int sev = bean.getStatus();
        if (curSysHighSeverity < sev) {
            dataEngineModel.setSystemHighSeverity(sev);
        }
    }

    /**
     * Gson fills these counts by field name, and a count absent from the JSON stays 0.
     */
    public class AlarmCount {
        private int high = 0;
        private int low = 0;
        private int information = 0;
        private int medium = 0;
        private int normal = 0;

        public int getHigh() {
            return high;
        }

        public int getInformation() {
            return information;
        }

        public int getLow() {
            return low;
        }

        public int getMedium() {
            return medium;
        }

        public int getNormal() {
            return normal;
        }

        public void setHigh(int high) {
            this.high = high;
        }

        public void setInformation(int information) {
            this.information = information;
        }

        public void setLow(int low) {
            this.low = low;
        }

        public void setMedium(int medium) {
            this.medium = medium;
        }

        public void setNormal(int normal) {
            this.normal = normal;
        }
    }

    /**
     * One element of the status array as bound by Gson; status reads as 0 and alarmCounts as null
     * when the JSON omits them.
     */
    public class ConciseBean {
        private AlarmCount alarmCounts;
        private String connectionId;
        private String diagnosticServerId;
        private int status;

        public AlarmCount getAlarmCounts() {
            return alarmCounts;
        }

        public String getConnectionId() {
            return connectionId;
        }

        public String getDiagnosticServerId() {
            return diagnosticServerId;
        }

        public int getStatus() {
            return status;
        }

        public void setAlarmCounts(AlarmCount alarmCounts) {
            this.alarmCounts = alarmCounts;
        }

        public void setConnectionId(String connectionId) {
            this.connectionId = connectionId;
        }

        public void setDiagnosticServerId(String diagnosticServerId) {
            this.diagnosticServerId = diagnosticServerId;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
