/*
 * Holds constants shared across the app: a two-value display enum, many string keys for server
 * metrics and screen sections, file names, and integer codes for severity, sorting and grouping.
 * Nothing here runs logic or refers to other classes. Most fields are final, but a few are plain
 * static fields that any code can reassign at runtime, and every reader in the process then sees
 * the last assigned value.
 */
package com.raldaro.spotlightexpress.comms;

public class GlobalDefines {

    /**
     * Only two modes exist, and the enum is separate from the CUSTOM string further down:
     * DisplayMode.CUSTOM.name() yields "CUSTOM", which does not equal "custom" under a
     * case-sensitive comparison.
     */
    public enum DisplayMode {
        DEFAULT,
        CUSTOM
    }
    
    /**
     * Values do not follow their constant names in a fixed pattern, for example PHYS_READS_PER_SEC
     * is "physReadsPerSec" while PHYS_PAGE_READS_SEC is "physpagereadssec". A value therefore
     * cannot be rebuilt from its name and has to be copied exactly.
     */
    public static final String          VERSION                        = "version";
    public static final String          STATUS                         = "status";
    public static final String          SQL_SERVER_VERSION             = "sqlServerVersion";
    public static final String          SERVICE_PACK                   = "servicePack";
    public static final String          CLOCK_SPEED                    = "clockSpeed";
    public static final String          TOTAL_PHYS_MB                  = "totalPhysMB";
    public static final String          USED_PHYS_MB                   = "usedPhysMB";
    public static final String          TOTAL_VIRTUAL_MB               = "totalVirtualMB";
    public static final String          USED_VIRTUAL_MB                = "usedVirtualMB";
    public static final String          HEALTH_RATING                  = "healthRating";
    public static final String          RESPONSE_TIME                  = "responseTime";
    public static final String          CPU_USAGE                      = "cpuUsage";
    public static final String          SESSIONS                       = "sessions";
    public static final String          BUFFER_CACHE_GB                = "bufferCacheGb";
    public static final String          PROCEDURE_CACHE_MB             = "procedureCacheMb";
    public static final String          PHYS_READS_PER_SEC             = "physReadsPerSec";
    public static final String          PHYS_WRITES_PER_SEC            = "physWritesPerSec";
    public static final String          TOTAL_PCT_USED                 = "totalPctUsed";
    public static final String          NOTIFICATION_CHANNEL                 = "spotlight_mobile_channel";
    /**
     * SenderId, HubListenConnectionString and HubName are not final. Their values can be replaced
     * at runtime, and any reader sees whatever was last assigned.
     */
    public static       String          SenderId                       = "<SENDER_ID>";
    public static final String          SENT_TOKEN_TO_SERVER           = "sentTokenToServer";
    public static final String          REGISTRATION_COMPLETE          = "registrationComplete";
    public static       String          HubListenConnectionString      = "Endpoint=sb://notification-hub.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=<SHARED_ACCESS_KEY>";
    public static       String          HubName                        = "<HUB_NAME>";
    public static final String          ALARM                          = "alarm";
    /**
     * Severity values rise from DISABLED_SEVERITY 0 and NORMAL_SEVERITY 1 through INFO 2, LOW 3
     * and MEDIUM 4 to HIGH 5. The four here are declared out of numeric order, with INFO last.
     */
    public static final int             LOW_SEVERITY                   = 3;
    public static final int             MEDIUM_SEVERITY                = 4;
    public static final int             HIGH_SEVERITY                  = 5;
    public static final int             INFO_SEVERITY                  = 2;
    public static final String          CURRENT_ACCOUNTS               = "current_account";
    /**
     * All four names end in ".txt", and three of them begin with an underscore. ACCOUNTS_FILE_NAME
     * does not, so the names are not interchangeable.
     */
    public static final String          CONN_FILTER_GROUPS_NAME        = "_filter_groups.txt";
    public static final String          ACK_FILE_NAME                  = "_ack.txt";
    public static final String          ACCOUNTS_FILE_NAME             = "account.txt";
    public static final String          SNOOZE_FILE_NAME               = "_snooze.txt";
    public static final String          PREFS_NAME                     = "SpotlightFrefsFile";
    /**
     * INTERNET_NOT_AVAILABLE has no initializer, so Java gives it 0 until something assigns it.
     * INTERNET_UNKNOW_ERROR starts at -1, and both can be reassigned.
     */
    public static int                   INTERNET_NOT_AVAILABLE;
    public static int                   INTERNET_UNKNOW_ERROR          = -1;
    /**
     * HEATMAP_FILTER is mutable and starts at 1.
     */
    public static  int                  HEATMAP_FILTER                 = 1;
    /**
     * An HTML style element that sets the body background, text colour and font family. Because it
     * is a mutable static, a change here affects every later reader.
     */
    public static  String               MARKDOWN_STYLE                 = "<style>body{background: #2c2c2c;color:#afafaf;font-family:Helvetica,sans-serif;}</style>";


    /**
     * The second group of metric keys mixes camelCase, all-lowercase values, a leading capital
     * (INACTIVE_SESSIONS_COUNT, SQL_SYSTEM_CONNECTION_CNT) and an underscore
     * (HIGHEST_FRAGMENTATION). Keep each value exactly as written.
     */
    public static final String          CPU_NAME = "cpuName";
    public static final String          ARCHITECTURE_AND_NUM_CPUS = "architectureAndNumCPUs";
    public static final String          TOTAL_MEMORY_KB = "totalMemoryKb";
    public static final String          PAGE_HIT_RATIO = "pageHitRatio";
    public static final String          BLOCKED_PROCESS_COUNT = "blockedProcessCount";
    public static final String          PAGE_LIFE_EXPECTANCY = "pageLifeExpectancy";
    public static final String          CONNECTION_CNT = "connectionCount";
    public static final String          PHYS_PAGE_READS_SEC = "physpagereadssec";
    public static final String          HYPEV_CPU_WAIT_TIME_PER_DISPATCH = "dispatchCpuWaitTime";
    public static final String          PHYS_PAGE_WRITES_SEC = "physpagewritessec";
    public static final String          CURRENT_MEMORY_KB = "currentMemoryKb";
    public static final String          AVERAGE_CPU = "averageCpu";
    public static final String          USED_PCT = "usedPCT";
    public static final String          ACTIVE_SESSIONS_PERCENT = "activeSessionsPercent";
    /**
     * The two virtualization overhead constants hold different strings, "virtualOverhead" and
     * "virtualizationOverhead", so they name separate keys.
     */
    public static final String          VIRTUALIZATION_OVER_HEAD_WIN = "virtualOverhead";
    public static final String          VIRTUALIZATION_OVER_HEAD_SQL = "virtualizationOverhead";
    public static final String          FILE_COUNT = "filesCount";
    public static final String          INACTIVE_SESSIONS_COUNT = "InactiveSessionsCount";
    public static final String          MAX_IO_WAIT = "maxIoWait";
    public static final String          OPEN_SESSIONS = "openSessions";
    public static final String          MAX_IO_WAIT_FILE_NAME = "maxIoWaitFilename";
    public static final String          CHECK_POINT_PAGES_SEC = "checkpointpagessec";
    public static final String          LAZY_WRITES_SEC = "lazywritessec";
    public static final String          LOG_PAGE_READS_SEC = "logpagereadssec";
    public static final String          READ_AHEAD_PAGES_SEC = "readaheadpagessec";
    public static final String          PROC_CACHE_HIT_RATE = "proccachehitrate";
    public static final String          WAIT_PER_IO = "waitperio";
    public static final String          HEALTH_PERFORMANCE = "healthPerformance";
    public static final String          TOTAL_KB_IN_PER_SEC = "totalKBInPerSec";
    public static final String          TOTAL_KB_OUT_PER_SEC = "totalKBOutPerSec";
    public static final String          SQL_SYSTEM_CONNECTION_CNT = "SystemConnectionCount";
    public static final String          DATABASE_COUNT = "databaseCount";

    public static final String          PAGES_FAULTS_PER_SEC = "pageFaultsPerSec";
    public static final String          PAGES_IN_PUT_PER_SEC = "pagesInputPerSec";
    public static final String          PAGES_OUT_PUT_PER_SEC = "pagesOutputPerSec";
    public static final String          PAGES_WRITES_PER_SEC = "pageWritesPerSec";
    public static final String          CUSTOM = "custom";
    public static final String          HELP = "help";
    public static final String          ALARM_HELP = "alarm_help";
    public static final String          HISTORY_HELP = "history_help";
    public static final String          ALARM_HISTORY_HELP = "alarm_history_help";
    public static final String          CURRENT_SEVERITY = "current_severity";

    public static final String          COMPUTERS = "computers";
    public static final String          WIN_NETWORK_NAMES = "names";
    public static final String          THREADS = "threads";
    public static final String          PROCESSES = "processes";
    public static final String          SERVICES = "services";
    public static final String          TEMPDB = "tempdb";

    public static final String          WRITES_PER_SEC = "writesPerSec";
    public static final String          READS_PER_SEC = "readsPerSec";
    public static final String          READ_HIT_RATIO = "readHitRatio";
    public static final String          BYTES_IN_OUT_PER_SEC = "bytesInOutPerSec";
    public static final String          DATA_FILE_PERCENT_USED = "dataFilesPercentUsed";
    public static final String          LOG_FILES_PERCENT_USED = "logFilesPercentUsed";

    public static final String          CPU_WAIT_TIME_PER_DISPATCH = "cpuWaitTimePerDispatch";
    public static final String          CURRENT_CLIENTS_SUM = "currentClientsSum";
    public static final String          ELAPSED_TIME = "elapsedTime";
    public static final String          HIGHEST_FRAGMENTATION = "highest_fragmentation";
    public static final String          BAND_WIDTH_STATUS = "bandwidthStatus";
    public static final String          OS_NAME = "osName";

    public static final String          PROCESSOR_QUEUE_LENGTH = "processorsQueueLength";
    public static final String          ACTIVE_SESSIONS = "activeSessions";
    public static final String          IDENTIFY_REACTIVE = "IdentifyReactive";
    public static final String          ERROR_LOGS = "errorLogs";
    /**
     * The value contains a space: "User hash".
     */
    public static final String          USER_HASH = "User hash";

    public static final String          SQL_KBIN_RATE = "sqlkbinrate";
    public static final String          SQL_KBOUT_RATE = "sqlkboutrate";
    public static final String          SQL_TRANSACTIONS_RATE = "sqltransactionsrate";
    public static final String          SQL_BATCHES_RATE = "sqlbatchesrate";
    public static final String          SQL_LOGIN_RATE = "sqlloginsrate";
    public static final String          SQL_COMPILES_RATE = "sqlcompilesrate";
    public static final String          SQL_TOTAL_LOG_FLUSHES_RATE = "sqltotallogflushesrate";

    /**
     * These codes reuse numbers from other sets. DISABLED_CONNECTION shares -1 with
     * INTERNET_UNKNOW_ERROR, SORT_SEVERITY shares 1 with NORMAL_SEVERITY, and SORT_DATE shares 0
     * with DISABLED_SEVERITY and GROUP_SERVER. An int alone therefore does not tell which set it
     * came from.
     */
    public static final int             DISABLED_SEVERITY = 0;
    public static final int             DISABLED_CONNECTION = -1;
    public static final int             SORT_SEVERITY = 1;
    public static final int             SORT_DATE = 0;
    public static final int             NORMAL_SEVERITY = 1;
    public static final int             DATE_DIALOG_RESULTCODE = 115;


    /**
     * Both action strings are full names under the app's package and differ only in their middle
     * segment.
     */
    public static final String          ACTION_WIDGET_UPDATE_ALL = "com.raldaro.spotlightexpress.widget.UPDATE_ALL";
    public static final String          ACTION_EXCEPTION_UPDATE = "com.raldaro.spotlightexpress.exception.UPDATE_ALL";

    /**
     * Grouping codes run from 0 to 3 with no gaps, and DO_NOT_GROUP is the last. DO_NOT_GROUP_STR
     * is tied to it only by name, not by any code.
     */
    public static final int             GROUP_SERVER = 0;
    public static final int             GROUP_SEVERITY = 1;
    public static final int             GROUP_ALARM = 2;
    public static final int             DO_NOT_GROUP = 3;
    public static final String          DO_NOT_GROUP_STR = "Do Not Group";

    /**
     * One minute is 60 seconds times 1000 ms, so five minutes is 5 * ONE_MIN_MS = 300000. An int
     * product stays in range only up to 35791 minutes.
     */
    public static final int             ONE_MIN_MS = 60000;
    /**
     * INIT_PROMPT_TIMES is mutable and starts at 3.
     */
    public static int                   INIT_PROMPT_TIMES = 3;
}
