/*
 * Builds a monitor list of SQL Server component sections for one connection. Each section first
 * appends a header model, built on the inherited adapter and connectionId, to getItems(). Then the
 * inherited add*Item helpers attach child items, each given a display name, the header as parent,
 * an HTML page name and a key string. Several keys, such as physpagereadssec, sqlkbinrate and
 * sqlcompilesrate, are listed under two sections. populateItems appends the sections in a fixed
 * order and then calls refreshSelection.
 */
package com.raldaro.spotlightexpress.alarms;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.fragment.model.metrics.BackgroundProcessesModel;
import com.raldaro.spotlightexpress.fragment.model.metrics.DiskStorageModel;
import com.raldaro.spotlightexpress.fragment.model.metrics.MemoryModel;
import com.raldaro.spotlightexpress.fragment.model.metrics.ProcessesModel;
import com.raldaro.spotlightexpress.fragment.model.metrics.SessionModel;
import com.raldaro.spotlightexpress.fragment.model.metrics.SystemModel;
import com.raldaro.spotlightexpress.util.PriorityHelper;

public class SqlServerComponentsFragment extends MonitorListFragment {

    /**
     * The errors section has a BACKGROUND PROCESSES header with two alarm items, for the error log
     * and services.
     */
    private void addErrorsSection() {
        // Background Processes
        BackgroundProcessesModel backgroundModel = new BackgroundProcessesModel(adapter, connectionId, R.drawable.icon_background, "Errors", "BACKGROUND PROCESSES");
        getItems().add(backgroundModel);

        addAlarmItem("Error Log", backgroundModel, "sqlserver_component_errorlog.html", "errorLogs");
        addAlarmItem("Services", backgroundModel, "sqlserver_component_supportservices.html", "services");
    }

    /**
     * The databases section sits under a DISK STORAGE header and mixes alarm, graph, metric and
     * alarm-history items.
     */
    private void addDatabasesSection() {
        // Disk Storage
        DiskStorageModel diskModel = new DiskStorageModel(adapter, connectionId, R.drawable.icon_diskstorage, "Databases", "DISK STORAGE");
        getItems().add(diskModel);

        // show sub-sub items
        addAlarmHistoryItem("Databases", diskModel, "sqlserver_component_databases.html", "databaseCount");
        addAlarmItem("Tempdb", diskModel, "sqlserver_component_tempdb.html", "tempdb");
        // A graph item's second argument names the other section that lists the same key. For
        // example, physpagereadssec appears here with "< MEMORY" and in addMemorySection with "<
        // DISK STORAGE".
        addGraphItem("Physical Reads", "< MEMORY", diskModel, "sqlserver_component_physicalreads.html", "physpagereadssec");
        addGraphItem("Physical Writes", "< MEMORY", diskModel, "sqlserver_component_physicalwrites.html", "physpagewritessec");
        // Metric items take no cross-section label, unlike graph items.
        addMetricItem("Data Files Usage", diskModel, "sqlserver_component_datafiles_disk.html", "dataFilesPercentUsed");
        addGraphItem("Read Ahead Pages", "> MEMORY", diskModel, "sqlserver_component_readahead.html", "readaheadpagessec");
        addGraphItem("CheckPoint", "> MEMORY", diskModel, "sqlserver_component_checkpointpagewrites.html", "checkpointpagessec");
        addMetricItem("Log Files Usage", diskModel, "sqlserver_component_logfiles_disk.html", "logFilesPercentUsed");
        addGraphItem("Lazy Writes", "< MEMORY", diskModel, "sqlserver_component_lazywrites.html", "lazywritessec");
        addGraphItem("Log Flushes", "< MEMORY", diskModel, "sqlserver_component_logflushes.html", "sqltotallogflushesrate");
        // The closing item of this section is Max I/O Stall, under the key maxIoWait.
        addAlarmHistoryItem("Max I/O Stall", diskModel, "sqlserver_component_maxiostalltime.html", "maxIoWait");
    }

    private void addMemorySection() {
        // Memory Usage
        MemoryModel memoryModel = new MemoryModel(adapter, connectionId, R.drawable.icon_memory, "Usage", "MEMORY");
        getItems().add(memoryModel);

        // show sub items
        addGraphItem("Physical Reads", "< DISK STORAGE", memoryModel, "sqlserver_component_physicalreads.html", "physpagereadssec");
        // Not Graph
        addMetricItem("Total Memory", memoryModel, "sqlserver_component_totalmemory.html", "totalMemoryKb");
        addGraphItem("Physical Writes", "> DISK STORAGE", memoryModel, "sqlserver_component_physicalwrites.html", "physpagewritessec");
        addGraphItem("Logical Reads", "> PROCESSES", memoryModel, "sqlserver_component_logicalreads.html", "logpagereadssec");
        addGraphItem("Read Ahead", "< DISK STORAGE", memoryModel, "sqlserver_component_readahead.html", "readaheadpagessec");
        addGraphItem("Checkpoint", "> DISK STORAGE", memoryModel, "sqlserver_component_checkpointpagewrites.html", "checkpointpagessec");
        // History items, like alarm and metric items, carry no cross-section label.
        addHistoryItem("Buffer Cache", memoryModel, "sqlserver_component_buffercache.html", "bufferCacheGb");
        addAlarmHistoryItem("Page Life Expectancy", memoryModel, "sqlserver_component_pagelifeexpectancy.html", "pageLifeExpectancy");
        addGraphItem("Compiles", "< PROCESSES", memoryModel, "sqlserver_component_compiles.html", "sqlcompilesrate");
        addHistoryItem("Procedure Cache", memoryModel, "sqlserver_component_procedurecache.html", "procedureCacheMb");
        addGraphItem("Lazy Writes", "> DISK STORAGE", memoryModel, "sqlserver_component_lazywrites.html", "lazywritessec");
        addGraphItem("Log Flushes", "> DISK STORAGE", memoryModel, "sqlserver_component_logflushes.html", "sqltotallogflushesrate");
    }

    private void addCpuSection() {
        // CPU Usage
        ProcessesModel processesModel = new ProcessesModel(adapter, connectionId, R.drawable.icon_cpujar, "CPU Usage", "PROCESSES");
        getItems().add(processesModel);

        // addCpuItem takes no display name, only the parent, the page and the key.
        addCpuItem(processesModel, "sqlserver_component_cpuusage.html", "averageCpu");
        // The virtualization item is built from the parent of the inherited server, not the server
        // itself.
        addVirtualizationItem(server.getParentServer(), processesModel);
        addGraphItem("Packets Sent", "> SESSIONS", processesModel, "sqlserver_component_networkpacketssent.html", "sqlkboutrate");
        addHistoryItem("Total Sessions", processesModel, "sqlserver_component_totalsessions.html", "connectionCount");
        addGraphItem("Logical Reads", "< MEMORY", processesModel, "sqlserver_component_logicalreads.html", "logpagereadssec");
        addGraphItem("Packets Received", "< SESSIONS", processesModel, "sqlserver_component_networkpacketsreceived.html", "sqlkbinrate");
        addGraphItem("Batches", "< SESSIONS", processesModel, "sqlserver_component_batches.html", "sqlbatchesrate");
        // The key "sessions" is reused by the Sessions history item in addResponseSection.
        addAlarmHistoryItem("User Sessions", processesModel, "sqlserver_component_usersessions.html", "sessions");
        addAlarmHistoryItem("Blocked Sessions", processesModel, "sqlserver_component_blockedprocesses.html", "blockedProcessCount");
        addGraphItem("Compiles", "> MEMORY", processesModel, "sqlserver_component_compiles.html", "sqlcompilesrate");
        addHistoryItem("System Sessions", processesModel, "sqlserver_component_systemsessions.html", "SystemConnectionCount");
    }

    private void addResponseSection() {
        // Response
        SessionModel sessionModel = new SessionModel(adapter, connectionId, R.drawable.icon_session, "Response", "SESSIONS");
        getItems().add(sessionModel);

        // show sub items
        addGraphItem("Packets Received", "> PROCESSES", sessionModel, "sqlserver_component_networkpacketsreceived.html", "sqlkbinrate");
        addAlarmHistoryItem("Response Time", sessionModel, "sqlserver_component_responsetime.html", "responseTime");
        addGraphItem("Packets Sent", "< PROCESSES", sessionModel, "sqlserver_component_networkpacketssent.html", "sqlkboutrate");
        // Not Graph
        addHistoryItem("Sessions", sessionModel, "sqlserver_component_sessions.html", "sessions");
        // Not Graph
        addHistoryItem("Computers", sessionModel, "sqlserver_component_computers.html", "computers");
        // Not Graph
        addHistoryItem("Active Sessions", sessionModel, "sqlserver_component_activesessions.html", "activeSessions");
        addGraphItem("Batches", "> PROCESSES", sessionModel, "sqlserver_component_batches.html", "sqlbatchesrate");
        // The response section ends with a metric item for activeSessionsPercent.
        addMetricItem("Percentage Active Sessions", sessionModel, "sqlserver_component_activesessions_gauge.html", "activeSessionsPercent");
    }

    private void addStatusSection() {
        // System Status
        ServerDetailModel statusModel = new SystemModel(adapter, connectionId, R.drawable.icon_systemstatus, "Status", "SYSTEM");
        statusModel.setDetail(PriorityHelper.getPriorityName(highestSeverity));
        statusModel.setStatusSeverity(statusSeverity);
        statusModel.setHighestSeverity(highestSeverity);
        getItems().add(statusModel);

        // show sub items
        addAlarmItem("Version", statusModel, "sqlserver_component_version.html", "sqlServerVersion");
        addAlarmItem("Custom Counters", statusModel, "sqlserver_component_customcounters.html", "custom");
        // The Status item passes an empty page name, unlike every other item in this list.
        addAlarmItem("Status", statusModel, "", "status");
    }

    @Override
    protected void populateItems() {
        // Each call appends to getItems(), so this order is the order the sections appear in.
        addStatusSection();
        addResponseSection();
        addCpuSection();
        addMemorySection();
        addErrorsSection();
        addDatabasesSection();

        // Runs only after every section and item has been appended.
        refreshSelection(true);
    }
}
