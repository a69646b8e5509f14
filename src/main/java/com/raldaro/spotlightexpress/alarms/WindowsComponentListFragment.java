/*
 * Builds the component list for a Windows server. populateItems appends seven module items
 * (system, network, CPU, memory, paging files, disks and files) to getItems(), in that call order.
 * After each module, the base class's add* helpers attach rows to it, and each row names an HTML
 * help page and a metric key. Several metric keys appear under two modules with mirrored direction
 * labels, such as "> MEMORY" under CPU and "< CPU" under memory. adapter, connectionId, server,
 * highestSeverity and statusSeverity come from MonitorListFragment. refreshSelection(true) runs
 * only after every item has been added.
 */
package com.raldaro.spotlightexpress.alarms;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.fragment.model.metrics.CpuModel;
import com.raldaro.spotlightexpress.fragment.model.metrics.DiskMetrics;
import com.raldaro.spotlightexpress.fragment.model.metrics.FilesModel;
import com.raldaro.spotlightexpress.fragment.model.metrics.MemoryMetrics;
import com.raldaro.spotlightexpress.fragment.model.metrics.NetworkModel;
import com.raldaro.spotlightexpress.fragment.model.metrics.PagingFilesModel;
import com.raldaro.spotlightexpress.fragment.model.metrics.SystemMetrics;
import com.raldaro.spotlightexpress.util.PriorityHelper;

public class WindowsComponentListFragment extends MonitorListFragment {

    /**
     * The module is added to getItems() before its rows, as in every other add* method here. The
     * helper names give the row kind: graph, alarm, history, alarm-history or metric.
     */
    private void addCpuComponents() {
        CpuModel cpuModule = new CpuModel(adapter, connectionId, R.drawable.cpu_large_icon, "Usage", "CPU");
        getItems().add(cpuModule);

        addCpuItem(cpuModule, "windows_component_cpuusage.html", "cpuUsage");
        // The only row here built from the server object rather than from a metric key.
        addVirtualizationItem(server, cpuModule);
        // The direction label pairs with the "> CPU" label on the same key, totalKBInPerSec, under
        // the network module.
        addGraphItem("Total KB Received", "< NETWORK", cpuModule, "windows_component_totalnetworkkbsent.html", "totalKBInPerSec");
        addGraphItem("Total KB Sent", "> NETWORK", cpuModule, "windows_component_totalnetworkkbreceived.html", "totalKBOutPerSec");
        addGraphItem("Page Outs", "> MEMORY", cpuModule, "windows_component_pageouts.html", "pagesOutputPerSec");
        addGraphItem("Page Faults", "< MEMORY", cpuModule, "windows_component_pagefaults.html", "pageFaultsPerSec");
        addAlarmHistoryItem("Queue Length", cpuModule, "windows_component_queuelength.html", "processorsQueueLength");
        addAlarmHistoryItem("Processes", cpuModule, "windows_component_processes.html", "processes");
        addHistoryItem("Threads", cpuModule, "windows_component_threads.html", "threads");
        addGraphItem("Cache Writes", "> MEMORY", cpuModule, "windows_component_cachewrites.html", "physWritesPerSec");
        addGraphItem("Cache Reads", "< MEMORY", cpuModule, "windows_component_cachereads.html", "physReadsPerSec");
        addAlarmItem("CPUs", cpuModule, "windows_component_cpus.html", "architectureAndNumCPUs");
        addAlarmItem("Speed", cpuModule, "windows_component_cpu_speed.html", "clockSpeed");
        addAlarmItem("Type", cpuModule, "windows_component_cpu_type.html", "cpuName");
        addAlarmItem("Up Time", cpuModule, "windows_component_uptime.html", "elapsedTime");
    }

    /**
     * The disks module adds only its own item; no rows are attached to it here.
     */
    private void addDiskComponents() {
        DiskMetrics diskModule = new DiskMetrics(adapter, connectionId, R.drawable.disks_large_icon, "Usage", "DISKS");
        getItems().add(diskModule);
    }

    /**
     * A single alarm row, keyed by filesCount, counts the monitored files.
     */
    private void addFileComponents() {
        FilesModel fileModule = new FilesModel(adapter, connectionId, R.drawable.file_large_icon, "Monitored", "FILES");
        getItems().add(fileModule);
        addAlarmItem("Files Being Monitored", fileModule, "windows_component_files.html", "filesCount");
    }

    /**
     * Physical and virtual usage are metric rows, while the totals are alarm or history rows with
     * their own keys.
     */
    private void addMemoryComponents() {
        MemoryMetrics memoryModule = new MemoryMetrics(adapter, connectionId, R.drawable.memory_large_icon, "Physical Usage", "MEMORY");
        getItems().add(memoryModule);
        addMetricItem("Physical Memory", memoryModule, "windows_component_memory_physical.html", "usedPhysMB");
        addAlarmItem("Total Physical RAM", memoryModule, "windows_component_memory_physical_totalram.html", "totalPhysMB");
        addMetricItem("Virtual Memory", memoryModule, "windows_component_memory_virtual.html", "usedVirtualMB");
        addHistoryItem("Virtual Memory Maximum", memoryModule, "windows_component_memory_virtual_maxsize.html", "totalVirtualMB");
        // The paging and cache keys repeat those under CPU with mirrored labels. Page writes and
        // page reads also appear under paging files as "< MEMORY" and "> MEMORY".
        addGraphItem("Page Outs", "< CPU", memoryModule, "windows_component_pageouts.html", "pagesOutputPerSec");
        addGraphItem("Page Faults", "> CPU", memoryModule, "windows_component_pagefaults.html", "pageFaultsPerSec");
        addGraphItem("Page Writes", "> PAGING FILES", memoryModule, "windows_component_pagewrites.html", "pageWritesPerSec");
        addGraphItem("Page Reads", "< PAGING FILES", memoryModule, "windows_component_pagereads.html", "pagesInputPerSec");
        addGraphItem("Cache Writes", "< CPU", memoryModule, "windows_component_cachewrites.html", "physWritesPerSec");
        addGraphItem("Cache Reads", "> CPU", memoryModule, "windows_component_cachereads.html", "physReadsPerSec");
        addMetricItem("Pages Found In RAM", memoryModule, "windows_component_pagesfoundinram.html", "pageHitRatio");
        addMetricItem("Read Hit Ratio", memoryModule, "windows_component_readhitratio.html", "readHitRatio");
    }

    /**
     * The two throughput keys mirror the CPU module's rows; the remaining rows are network-only.
     */
    private void addNetworkComponents() {
        NetworkModel networkModule = new NetworkModel(adapter, connectionId, R.drawable.network_large_icon, "Throughput", "NETWORK");
        getItems().add(networkModule);
        addGraphItem("Total KB Received", "> CPU", networkModule, "windows_component_totalnetworkkbsent.html", "totalKBInPerSec");
        addGraphItem("Total KB Sent", "< CPU", networkModule, "windows_component_totalnetworkkbreceived.html", "totalKBOutPerSec");
        addHistoryItem("Networking Users", networkModule, "windows_component_windowsnetworkingusers.html", "currentClientsSum");
        addHistoryItem("Open Sessions", networkModule, "windows_component_opensessions.html", "openSessions");
        addAlarmHistoryItem("Throughput", networkModule, "windows_component_theoreticalbandwidthlimit.html", "bandwidthStatus");
    }

    /**
     * Usage comes from totalPctUsed. The page read and write keys are shared with the memory
     * module.
     */
    private void addPagingComponents() {
        PagingFilesModel pagingFileModule = new PagingFilesModel(adapter, connectionId, R.drawable.paging_files_large_icon, "Usage", "PAGING FILES");
        getItems().add(pagingFileModule);
        addAlarmHistoryItem("Usage", pagingFileModule, "windows_component_pagingfiles.html", "totalPctUsed");
        addGraphItem("Page Writes", "< MEMORY", pagingFileModule, "windows_component_pagewrites.html", "pageWritesPerSec");
        addGraphItem("Page Reads", "> MEMORY", pagingFileModule, "windows_component_pagereads.html", "pagesInputPerSec");
    }

    private void addSystemComponents() {
        // Declared as the base type, since only base-class setters are used. Detail text and
        // highest severity come from highestSeverity, the status severity from statusSeverity.
        ServerDetailModel systemModule = new SystemMetrics(adapter, connectionId, R.drawable.system_large_icon, "Status", "SYSTEM");
        systemModule.setDetail(PriorityHelper.getPriorityName(highestSeverity));
        // The status severity is set apart from the highest severity, so the two can differ on
        // this item.
        systemModule.setStatusSeverity(statusSeverity);
        systemModule.setHighestSeverity(highestSeverity);
        getItems().add(systemModule);
        addAlarmItem("Operating System", systemModule, "windows_component_operatingsystem.html", "osName");
        addAlarmItem("Version", systemModule, "windows_component_version.html", "version");
        addAlarmItem("Service Pack", systemModule, "windows_component_servicepack.html", "servicePack");
        // This row reads elapsedTime, the same key as the CPU module's "Up Time" row.
        addAlarmItem("Event Logs", systemModule, "windows_component_eventlogs.html", "elapsedTime");
        addAlarmItem("Custom Counters", systemModule, "windows_component_customcounters.html", "custom");
        addAlarmItem("Status", systemModule, "windows_component_files.html", "status");
    }

    @Override
    protected void populateItems() {
        addSystemComponents();
        addNetworkComponents();
        addCpuComponents();
        addMemoryComponents();
        addPagingComponents();
        addDiskComponents();
        addFileComponents();
        refreshSelection(true);
    }
}
