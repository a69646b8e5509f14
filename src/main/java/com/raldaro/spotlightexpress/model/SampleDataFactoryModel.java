/*
 * Builds a fixed set of demo monitoring data: control values with alarm states, disk and network
 * arrays, and randomly generated trend series. The single instance is created on the first
 * getInstance call. Its constructor fills the MonitorModel maps and the procedure range map, and
 * callers then read them through the getters. applyAlarms adjusts the alarm state of three
 * controls from a collection of alarms, and createGraphData produces each random series.
 */
package com.raldaro.spotlightexpress.model;

import com.raldaro.spotlightexpress.fragment.model.AlarmFilter;
import com.raldaro.spotlightexpress.fragment.model.GraphData;
import com.raldaro.spotlightexpress.fragment.model.TrendViewModel;
import com.raldaro.spotlightexpress.fragment.model.ViewData;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;

import java.util.Collection;
import java.util.Map;

public class SampleDataFactoryModel {
    private static SampleDataFactoryModel model = null;
    /**
     * Points per generated series; with five-minute spacing, 13 points span one hour, from now
     * back to 60 minutes ago.
     */
    private static final int DATA_COUNT = 13;
    /**
     * Maps trend keys to random ViewData series, all built once in the constructor.
     */
    private TrendViewModel.ViewDataMap procedureRangeMap = new TrendViewModel.ViewDataMap();
    private MonitorModel monitorModel;

    private SampleDataFactoryModel() {
        // The model must exist before initControlData and addDiskAndNetworkData write into its
        // maps.
        monitorModel = new MonitorModel();
        initControlData();
        initProcedureRanges();
    }

    private void addDiskAndNetworkData() {
        Map<String, Object[]> hash = monitorModel.getDataArrayMap();
        hash.put( //Network info
                "bytesInOutPerSec",
                new String[]{
                        "1366139.1822675343",
                        "0"
                }
        );
        hash.put(
                "names",
                new String[]{
                        "vmxnet3 Ethernet Adapter",
                        "isatap.{A6832056-E6EE-4F58-98C6-C6B4A431178D}"
                }
        );
        // Two disk entries, E: and C:, whose names match the prefixes of the E: and C: keys in
        // initProcedureRanges.
        AlarmFilter[] tmp = new AlarmFilter[2];
        AlarmFilter alarmFilter = new AlarmFilter();
        alarmFilter.setName("E:");
        alarmFilter.setDetail(17.328);
        alarmFilter.setSeverityFilter("NoAlarms");
        tmp[0] = alarmFilter;
        alarmFilter = new AlarmFilter();
        alarmFilter.setName("C:");
        alarmFilter.setDetail(19.328);
        alarmFilter.setSeverityFilter("NoAlarms");
        tmp[1] = alarmFilter;
        hash.put(
                "disks",
                tmp
        );
    }

    private void addControlData(String controlName, String detail) {
        // Shortcut for a control with no alarm; the detail string is stored as given.
        addControlDataWithAlarm(controlName, detail, "NoAlarms");
    }

    private void addControlDataWithAlarm(String controlName, String detail, String severityFilter) {
        Map<String, AlarmFilter> controlDataMap = monitorModel.getControlDataMap();
        AlarmFilter alarmFilter = new AlarmFilter();
        alarmFilter.setDetail(detail);
        alarmFilter.setSeverityFilter(severityFilter);
        // Map.put replaces any earlier AlarmFilter stored under the same controlName.
        controlDataMap.put(controlName, alarmFilter);
    }

    private void initControlData() {
        addControlData("sqlServerVersion", "11.0.2218.0");
        // custom and services carry an empty detail and only an alarm state.
        addControlDataWithAlarm("custom", "", "NoAlarms");
        addControlData("healthPerformance", "Healthy");
        addControlData("healthRating", "10.2");
        addControlData("responseTime", "2");
        addControlData("sessions", "8");
        addControlData("computers", "17");
        addControlData("activeSessions", "15");
        addControlData("activeSessionsPercent", "56");
        addControlData("averageCpu", "20");
        addControlData("blockedProcessCount", "13");
        addControlData("virtualizationOverhead", "20");
        addControlData("connectionCount", "10");
        addControlData("currentMemoryKb", "5687000.0");
        addControlData("totalMemoryKb", "8388608");
        addControlData("bufferCacheGb", "108");
        addControlData("pageLifeExpectancy", "508");
        addControlData("procedureCacheMb", "200");
        addControlData("proccachehitrate", "90");
        addControlData("highest_fragmentation", "20");
        addControlData("errorLogs", "Error Log");
        addControlDataWithAlarm("services", "", "NoAlarms");
        addControlData("databaseCount", "11");
        addControlData("dataFilesPercentUsed", "60");
        addControlData("logFilesPercentUsed", "10");
        addControlData("maxIoWaitFilename", "Test633.mdf");
        addControlData("maxIoWait", "12.9");
        addControlData("tempdb", "TempDB");
        addControlData("osName", "Windows Server 2012 Standard");
        addControlData("version", "6.2.9200 (64-bit)");
        addControlData("servicePack", "Service Pack 1");
        addControlData("elapsedTime", "120444444");
        addControlData("currentClientsSum", "8");
        addControlData("openSessions", "3");
        addControlData("bytesInOutPerSec", "125000");
        addControlData("bandwidthStatus", "0.50");
        addControlData("cpuUsage", "12.1");
        addControlData("architectureAndNumCPUs", "8");
        addControlData("clockSpeed", "3401");
        addControlData("cpuName", "Core i7-3770");
        addControlData("processorsQueueLength", "7");
        // elapsedTime was already set above; this put replaces that entry, so this value is the
        // one kept.
        addControlData("elapsedTime", "232323424");
        addControlData("processes", "7");
        addControlData("threads", "16");
        addControlData("virtualOverhead", "20");
        addControlData("totalPhysMB", "4048");
        addControlData("usedVirtualMB", "1048");
        addControlData("totalVirtualMB", "4000");
        addControlData("pageHitRatio", "12.4");
        addControlData("readHitRatio", "14.5");
        addControlData("usedPhysMB", "1024");
        addControlData("totalPctUsed", "85.5");
        addControlData("filesCount", "1");
        addDiskAndNetworkData();
    }

    private void initProcedureRanges() {
        // Each call generates a fresh random series with values from 0 up to the given maximum;
        // the unit string is stored as is, including any leading space.
        this.procedureRangeMap.put("sqlkbinrate", this.createGraphData(10, " PACKETS/S"));
        this.procedureRangeMap.put("sqlkboutrate", this.createGraphData(21, " PACKETS/S"));
        this.procedureRangeMap.put("sqlbatchesrate", this.createGraphData(6, " BATCHES/S"));
        this.procedureRangeMap.put("logpagereadssec", this.createGraphData(20, " READS/S"));
        this.procedureRangeMap.put("sqlcompilesrate", this.createGraphData(20, " COMPILES/S"));
        this.procedureRangeMap.put("physpagereadssec", this.createGraphData(40, " READS/S"));
        this.procedureRangeMap.put("physpagewritessec", this.createGraphData(50, " READS/S"));
        this.procedureRangeMap.put("readaheadpagessec", this.createGraphData(30, " PAGES/S"));
        this.procedureRangeMap.put("checkpointpagessec", this.createGraphData(44, " PAGES/S"));
        this.procedureRangeMap.put("lazywritessec", this.createGraphData(34, " PAGES/S"));
        this.procedureRangeMap.put("sqltotallogflushesrate", this.createGraphData(54, " FLUSHES/S"));
        this.procedureRangeMap.put("totalKBInPerSec", this.createGraphData(54, " KB/s"));
        this.procedureRangeMap.put("totalKBOutPerSec", this.createGraphData(54, " KB/s"));
        this.procedureRangeMap.put("pagesOutputPerSec", this.createGraphData(54, "pages/s"));
        this.procedureRangeMap.put("pageFaultsPerSec", this.createGraphData(24, "pages/s"));
        this.procedureRangeMap.put("physWritesPerSec", this.createGraphData(14, "writes/s"));
        this.procedureRangeMap.put("physReadsPerSec", this.createGraphData(44, "reads/s"));
        this.procedureRangeMap.put("pagesOutputPerSec", this.createGraphData(40, "pages/s"));
        this.procedureRangeMap.put("pagesInputPerSec", this.createGraphData(40, "pages/s"));
        this.procedureRangeMap.put("E:@#writesPerSec", this.createGraphData(40, "writes/s"));
        this.procedureRangeMap.put("E:@#readsPerSec", this.createGraphData(40, "reads/s"));
        this.procedureRangeMap.put("C:@#writesPerSec", this.createGraphData(40, "writes/s"));
        this.procedureRangeMap.put("C:@#readsPerSec", this.createGraphData(40, "reads/s"));
    }

    /**
     * Synchronized so concurrent first calls build only one instance and one set of random series.
     */
    public static synchronized SampleDataFactoryModel getInstance() {
        if (model == null) {
            model = new SampleDataFactoryModel();
        }

        return model;
    }

    public void applyAlarms(Collection<Alarm> result) {
        Map<String, AlarmFilter> controlDataMap  = monitorModel.getControlDataMap();
        // initControlData puts all three keys, so these lookups find entries.
        AlarmFilter databaseCount = controlDataMap.get("databaseCount");
        AlarmFilter virtualizationOverhead =  controlDataMap.get("virtualizationOverhead");
        AlarmFilter virtualOverhead = controlDataMap.get("virtualOverhead");
        // Extra ids are cleared first so they reflect only the alarms passed in; severity filters
        // set by earlier calls are not reset here.
        databaseCount.clearExtraIds();
        virtualizationOverhead.clearExtraIds();
        virtualOverhead.clearExtraIds();
        for(Alarm item : result) {
            // A database backup alarm raises databaseCount to high severity and records its id;
            // continue skips the hypervisor check for that alarm.
            if(item.getAlarmId().contains("sqlserver_spotlight$databasesbackup")) {
                databaseCount.setSeverityFilter("HasHighSeverityAlarms");
                databaseCount.addExtraId(item.getAlarmId());
                continue;
            }
            // A hypervisor CPU wait alarm marks both virtualization overhead controls as medium
            // and records its id on each.
            if(item.getAlarmId().contains("windows$hypervcpuwaittimeperdispatch")) {
                virtualizationOverhead.setSeverityFilter("HasMediumSeverityAlarms");
                virtualizationOverhead.addExtraId(item.getAlarmId());
                virtualOverhead.setSeverityFilter("HasMediumSeverityAlarms");
                virtualOverhead.addExtraId(item.getAlarmId());
            }
        }
    }

    public ViewData createGraphData(long max, String unit) {
        ViewData viewData = new ViewData();
        GraphData[] points = new GraphData[DATA_COUNT];
        long curTime = System.currentTimeMillis();
        // Five minutes in milliseconds, 300000; the oldest point, at p = 12, lies 3600000 ms
        // before curTime.
        int interval = 5 * 60 * 1000;
        // Each bound starts at the opposite extreme, so the first point sets both.
        float maxValue = Float.MIN_VALUE;
        float minValue = Float.MAX_VALUE;
        for (int p = 0; p < DATA_COUNT; p++) {
            // Truncates to one decimal: with max 10 and a random 0.4567, the product 4.567 times
            // 10 is 45.67, the cast gives 45, and dividing by 10 gives 4.5.
            float value = (int)(((float)(max * Math.random())) * 10) / 10F;
            // Index 0 is the newest point and each later index is five minutes older, so the array
            // runs from newest to oldest.
            points[p] = new GraphData(curTime - p * interval, value);
            if (maxValue < value) maxValue = value;
            if (minValue > value) minValue = value;
            // The current value shown is the newest point's value, paired with curTime.
            if (p == 0) {
                viewData.setCurValue(String.valueOf(value));
                viewData.setUnit(unit);
                viewData.setCurTime(curTime);
            }
        }
        viewData.setMaxValue(maxValue);
        viewData.setMinValue(minValue);
        viewData.setDataArray(points);
        return viewData;
    }

    public MonitorModel getMonitorModel() {
        return monitorModel;
    }

    public TrendViewModel.ViewDataMap getProcedureRangeMap() {
        return procedureRangeMap;
    }
}
