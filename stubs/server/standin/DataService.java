// Stand-in for the app's data services: connection metadata (DSM), alarms (ALM), monitoring (MON),
// user management (UM), onboarding (ONB) and subscriptions (SUBS); not the real service. Answers
// are computed from stubs/standin-data.json, the alarm/setting state and the request.
package standin;

import static standin.StandInServer.arr;
import static standin.StandInServer.iso;
import static standin.StandInServer.obj;
import static standin.StandInServer.parseTime;
import static standin.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Access;
import standin.StandInServer.Call;
import standin.StandInServer.Handler;
import standin.StandInServer.Resp;

class DataService {
    private static final String ORG = "/api/organizations/([^/]+)";
    private static final String CONN = ORG + "/connections/([^/]+)";
    private static final String[] SEVERITIES = {"HIGH", "MEDIUM", "LOW", "INFORMATION", "NORMAL"};
    private static final String[] STATUS = {"NoAlarms", "NoAlarms", "HasInformationAlarms", "HasLowSeverityAlarms",
            "HasMediumSeverityAlarms", "HasHighSeverityAlarms"};
    private static final String[] LEVEL_NAMES = {"NORMAL", "NORMAL", "INFORMATION", "LOW", "MEDIUM", "HIGH"};

    private final AuthService auth;
    private JsonObject data;
    private JsonObject org;
    private final Map<String, JsonObject> connections = new LinkedHashMap<>();
    private final Map<String, AlarmRec> alarms = new LinkedHashMap<>();
    private final Map<String, JsonElement> settings = new HashMap<>();
    private boolean useSampleData;
    private String planId;
    private boolean inTrial;
    private long baseTime;

    /** One alarm of the data file plus its changing state. */
    private static final class AlarmRec {
        JsonObject d;
        String id, conn, name, severity;
        long first, last, snoozedUntil;
        String snoozedBy, ackMessage;
        boolean acked;

        int level() {
            return switch (severity) {
                case "HIGH" -> 5;
                case "MEDIUM" -> 4;
                case "LOW" -> 3;
                case "INFORMATION" -> 2;
                default -> 1;
            };
        }

        boolean snoozed(long now) {
            return snoozedUntil > now;
        }
    }

    DataService(JsonObject data, AuthService auth) {
        this.auth = auth;
        reload(data);
    }

    void reload(JsonObject d) {
        data = d;
        org = d.getAsJsonObject("organization");
        baseTime = System.currentTimeMillis() / 60000 * 60000;
        connections.clear();
        for (JsonElement c : d.getAsJsonArray("connections")) connections.put(str(c.getAsJsonObject(), "id", null), c.getAsJsonObject());
        alarms.clear();
        for (JsonElement e : d.getAsJsonArray("alarms")) {
            AlarmRec a = new AlarmRec();
            a.d = e.getAsJsonObject();
            a.id = str(a.d, "id", null);
            a.conn = str(a.d, "connection", null);
            a.name = str(a.d, "name", "");
            a.severity = str(a.d, "severity", "NORMAL").toUpperCase();
            JsonArray ago = a.d.getAsJsonArray("raisedMinutesAgo");
            a.first = baseTime - ago.get(0).getAsLong() * 60000;
            a.last = baseTime - ago.get(1).getAsLong() * 60000;
            if (a.d.has("snoozedForMinutes")) {
                a.snoozedUntil = baseTime + a.d.get("snoozedForMinutes").getAsLong() * 60000;
                a.snoozedBy = str(a.d, "snoozedBy", "unknown");
            }
            alarms.put(a.id, a);
        }
        settings.clear();
        org.getAsJsonObject("settings").entrySet().forEach(s -> settings.put(s.getKey(), s.getValue()));
        useSampleData = org.get("useSampleData").getAsBoolean();
        planId = null;
    }

    void setTechnology(String connectionId, String technology) {
        connections.get(connectionId).addProperty("tech", technology);
    }

    void setActivePlan(String planId, boolean inTrial) {
        this.planId = planId;
        this.inTrial = inTrial;
    }

    void registerRoutes(StandInServer s) {
        s.route("GET", ORG + "/connections", Access.TOKEN, inOrg(this::dsmConnections));
        s.route("GET", ORG + "/connections-status", Access.OPTIONAL_TOKEN, inOrg(this::connectionsStatus));
        s.route("GET", ORG + "/alarms", Access.OPTIONAL_TOKEN, inOrg(this::alarmList));
        s.route("PUT", ORG + "/snooze", Access.OPTIONAL_TOKEN, inOrg(this::snooze));
        s.route("PUT", ORG + "/acknowledge", Access.OPTIONAL_TOKEN, inOrg(this::acknowledge));
        s.route("POST", CONN + "/additionalinformation", Access.OPTIONAL_TOKEN, inOrg(this::additionalInfo));
        s.route("GET", CONN + "/monitor/server", Access.TOKEN, inOrg(c -> monitor(c, false)));
        s.route("GET", CONN + "/os/windows/all", Access.TOKEN, inOrg(c -> monitor(c, true)));
        s.route("GET", CONN + "/monitor/sql-trends", Access.TOKEN, inOrg(c -> trends(c, false)));
        s.route("GET", CONN + "/os/windows/trends", Access.TOKEN, inOrg(c -> trends(c, true)));
        s.route("GET", CONN + "/history/([^/]+)", Access.TOKEN, inOrg(this::history));
        s.route("GET", ORG + "/monitor/heatmap", Access.TOKEN, inOrg(this::heatmap));
        s.route("GET", ORG + "/connections-availability", Access.TOKEN, inOrg(this::availability));
        s.route("GET POST", ORG + "/configurations/use-sample-data", Access.TOKEN, inOrg(this::useSampleData));
        s.route("GET", "/api/default/configurations/sample-connections-all-environments", Access.TOKEN,
                c -> Resp.ok(obj("connections", data.get("sampleConnectionIds"))));
        s.route("GET", "/api/uiconfiguration/metricsmetadata", Access.TOKEN, c -> Resp.ok(obj("metrics", data.get("metricsMetadata"))));
        s.route("GET", ORG, Access.TOKEN, inOrg(c -> Resp.ok(obj("id", str(org, "id", null), "name", str(org, "name", null),
                "billingAccountID", str(org, "billingAccountID", null)))));
        s.route("GET", "/api/users/([^/]+)/feature-toggles", Access.TOKEN, this::featureToggles);
        s.route("GET", "/api/accounts/([^/]+)/subscriptions", Access.TOKEN, this::subscriptions);
        s.route("GET POST", ORG + "/settings/([^/]+)", Access.TOKEN, inOrg(this::setting));
    }

    private Handler inOrg(Handler h) {
        return c -> c.m().group(1).equals(str(org, "id", null)) ? h.handle(c)
                : Resp.error(404, "not_found", "unknown organization " + c.m().group(1));
    }

    boolean isHelpPage(String path) {
        if (path.startsWith("/api/") || path.startsWith("/auth/")) return false;
        JsonObject h = data.getAsJsonObject("helpPages");
        for (JsonElement s : h.getAsJsonArray("suffixes")) if (path.toLowerCase().endsWith(s.getAsString())) return true;
        for (JsonElement p : h.getAsJsonArray("prefixes")) if (path.startsWith(p.getAsString())) return true;
        return false;
    }

    // ---------------------------------------------------------------- alarm state helpers

    /** Alarms of a connection that exist at time `at` (raised by then, not acknowledged). */
    private List<AlarmRec> alarmsOf(String connId, long at) {
        List<AlarmRec> l = new ArrayList<>();
        for (AlarmRec a : alarms.values()) if (a.conn.equals(connId) && !a.acked && a.first <= at) l.add(a);
        return l;
    }

    /** Highest severity level (1..5) of the alarms that count: not snoozed, not NORMAL. */
    private static int level(List<AlarmRec> l) {
        long now = System.currentTimeMillis();
        int max = 1;
        for (AlarmRec a : l) if (!a.snoozed(now)) max = Math.max(max, a.level());
        return max;
    }

    private static int count(List<AlarmRec> l, String severity) {
        long now = System.currentTimeMillis();
        return (int) l.stream().filter(a -> a.severity.equals(severity) && !a.snoozed(now)).count();
    }

    private List<AlarmRec> bound(String connId, String metric, long at) {
        return alarmsOf(connId, at).stream().filter(a -> metric.equals(str(a.d, "metric", null))).toList();
    }

    private static JsonArray ids(List<AlarmRec> l, String field) {
        JsonArray a = new JsonArray();
        l.forEach(r -> a.add(obj(field, r.id)));
        return a;
    }

    private JsonObject ds(String id) {
        for (JsonElement d : data.getAsJsonArray("diagnosticServers")) if (id.equals(str(d.getAsJsonObject(), "id", null))) return d.getAsJsonObject();
        return null;
    }

    // ---------------------------------------------------------------- DSM

    private Resp dsmConnections(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : connections.values()) {
            long created = baseTime - k.get("createdDaysAgo").getAsLong() * 86_400_000L;
            JsonArray rel = new JsonArray();
            String host = str(k, "hostedBy", null);
            if (host != null) rel.add(obj("ConnectionId", host, "RelationshipType", "HOSTED_BY", "TechnologyName", str(connections.get(host), "tech", null)));
            out.add(obj("Id", str(k, "id", null), "ConnectionName", str(k, "name", null), "DisplayName", str(k, "displayName", null),
                    "DiagnosticServerID", str(k, "ds", null), "DiagnosticServerName", str(ds(str(k, "ds", null)), "host", null),
                    "TechnologyName", str(k, "tech", null), "IsEnabled", !k.has("enabled") || k.get("enabled").getAsBoolean(),
                    "CreateDateUtc", iso(created), "UpdateDateUtc", iso(created + 3_600_000L), "Relationships", rel));
        }
        return Resp.ok(arr(out));
    }

    // ---------------------------------------------------------------- ALM

    private Resp connectionsStatus(Call c) {
        long now = System.currentTimeMillis();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : connections.values()) {
            List<AlarmRec> l = alarmsOf(str(k, "id", null), now);
            out.add(obj("connectionId", str(k, "id", null), "diagnosticServerId", str(k, "ds", null), "status", level(l),
                    "alarmCounts", obj("high", count(l, "HIGH"), "medium", count(l, "MEDIUM"), "low", count(l, "LOW"),
                            "information", count(l, "INFORMATION"), "normal", count(l, "NORMAL"))));
        }
        return Resp.ok(arr(out));
    }

    private Resp alarmList(Call c) {
        Long start = parseTime(c.q("startTime"));
        if (c.q("startTime") != null && !c.q("startTime").isEmpty() && start == null) return Resp.error(400, "invalid_request", "startTime");
        String dsFilter = c.q("diagnosticServerId");
        if ("null".equals(dsFilter) || "".equals(dsFilter)) dsFilter = null;
        long now = System.currentTimeMillis();
        long at = start != null ? start : now;
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("diagnosticServers")) {
            JsonObject d = e.getAsJsonObject();
            String dsId = str(d, "id", null);
            if (dsFilter != null && !dsFilter.equals(dsId)) continue;
            List<JsonObject> servers = new ArrayList<>();
            for (JsonObject k : connections.values()) {
                if (!dsId.equals(str(k, "ds", null))) continue;
                List<AlarmRec> l = alarmsOf(str(k, "id", null), at);
                List<JsonObject> counts = new ArrayList<>();
                for (String s : SEVERITIES) counts.add(obj("key", s, "value", count(l, s)));
                List<JsonObject> list = new ArrayList<>();
                for (AlarmRec a : l) list.add(alarmJson(a, now));
                servers.add(obj("connectionId", str(k, "id", null), "connectionName", str(k, "name", null),
                        "displayName", str(k, "displayName", null), "technology", str(k, "tech", null),
                        "enabled", !k.has("enabled") || k.get("enabled").getAsBoolean(),
                        "inOutage", k.has("inOutage") && k.get("inOutage").getAsBoolean(), "outageIgnored", false,
                        "alarmCounts", arr(counts), "alarms", arr(list)));
            }
            out.add(obj("diagnosticServerHost", str(d, "host", null), "diagnosticServerId", dsId, "OwnerID", d.get("ownerId"),
                    "OwnerGuid", str(d, "ownerGuid", null), "userAgent", str(d, "userAgent", null),
                    "isO8601TimestampUTC", iso(at), "datasetTimestampUTC", iso(at), "monitoredServers", arr(servers)));
        }
        return Resp.ok(arr(out));
    }

    private JsonObject alarmJson(AlarmRec a, long now) {
        boolean snoozed = a.snoozed(now);
        return obj("alarmId", a.id, "name", a.name, "displayName", str(a.d, "displayName", a.name),
                "category", str(a.d, "category", ""), "subCategory", str(a.d, "subCategory", ""), "errorText", str(a.d, "errorText", ""),
                "internalKey", a.name + "." + a.id, "key", a.name + "|" + a.conn, "severity", a.severity,
                "state", snoozed ? 1 : 0, "snoozed", snoozed, "snoozedBy", snoozed ? a.snoozedBy : null,
                "snoozedUntilIso", snoozed ? iso(a.snoozedUntil) : null, "firstRaisedIso", iso(a.first), "lastRaisedIso", iso(a.last),
                "occurrences", a.d.get("occurrences"), "thresholdMinValue", a.d.get("threshold"));
    }

    /** Parses a JSON array of objects naming alarms; null if the body is not such an array. */
    private static List<JsonObject> items(Call c) {
        try {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(c.bodyText()).getAsJsonArray()) l.add(e.getAsJsonObject());
            return l;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private AlarmRec target(JsonObject item) {
        AlarmRec a = alarms.get(str(item, "AlarmId", ""));
        String conn = str(item, "ConnectionId", null);
        return a == null || a.acked || (conn != null && !conn.equals(a.conn)) ? null : a;
    }

    private Resp snooze(Call c) {
        List<JsonObject> items = items(c);
        if (items == null) return Resp.error(400, "invalid_request", "body must be a JSON array of alarms");
        List<Long> until = new ArrayList<>();
        for (JsonObject i : items) {
            boolean on = !"false".equalsIgnoreCase(str(i, "SnoozeFlag", "true"));
            Long t = on ? parseTime(str(i, "SnoozeUntilDate", null)) : Long.valueOf(0);
            if (t == null) return Resp.error(400, "invalid_request", "SnoozeUntilDate missing or unreadable");
            until.add(t);
        }
        String email = c.bearer() == null ? null : auth.emailOfToken(c.bearer());
        int done = 0;
        for (int n = 0; n < items.size(); n++) {
            AlarmRec a = target(items.get(n));
            if (a == null) continue;
            a.snoozedUntil = until.get(n);
            a.snoozedBy = until.get(n) > 0 ? (email != null ? email : "unknown") : null;
            done++;
        }
        return Resp.ok(obj("result", "OK", "snoozed", String.valueOf(done), "unknown", String.valueOf(items.size() - done)));
    }

    private Resp acknowledge(Call c) {
        List<JsonObject> items = items(c);
        if (items == null) return Resp.error(400, "invalid_request", "body must be a JSON array of alarms");
        int done = 0;
        for (JsonObject i : items) {
            AlarmRec a = target(i);
            if (a == null) continue;
            a.acked = true;
            a.ackMessage = str(i, "Message", null);
            done++;
        }
        return Resp.ok(obj("result", "OK", "acknowledged", String.valueOf(done), "unknown", String.valueOf(items.size() - done)));
    }

    /** The snoozed and the acknowledged alarms, one line each, with who snoozed until when or the message. */
    List<String> snoozedAndAcknowledged() {
        long now = System.currentTimeMillis();
        List<String> l = new ArrayList<>();
        for (AlarmRec a : alarms.values()) {
            if (a.acked) l.add(a.id + " " + a.name + " acknowledged: \"" + a.ackMessage + "\"");
            else if (a.snoozed(now)) l.add(a.id + " " + a.name + " snoozed by " + a.snoozedBy + " until " + iso(a.snoozedUntil));
        }
        return l;
    }

    private Resp additionalInfo(Call c) {
        JsonObject k = connections.get(c.m().group(2));
        if (k == null) return Resp.error(404, "not_found", "unknown connection " + c.m().group(2));
        JsonObject body;
        try {
            body = JsonParser.parseString(c.bodyText()).getAsJsonObject();
        } catch (RuntimeException e) {
            return Resp.error(400, "invalid_request", "body must be a JSON object");
        }
        String name = str(body, "Name", null);
        if (name == null) return Resp.error(400, "invalid_request", "missing Name");
        AlarmRec alarm = alarms.values().stream().filter(a -> a.conn.equals(str(k, "id", null)) && a.name.equals(name))
                .findFirst().orElse(null);
        String category = alarm == null ? "" : str(alarm.d, "category", "");
        JsonObject info = data.getAsJsonObject("additionalInfo").getAsJsonObject(name);
        if (info == null) return Resp.ok(obj("Supported", false, "Category", category, "BackgroundArea", "", "Suggestions", ""));
        long now = System.currentTimeMillis();
        Long raised = parseTime(str(body, "FirstRaised", null));
        if (raised == null) raised = alarm != null ? alarm.first : now;
        String key = str(k, "id", null) + "/" + name;
        double base = info.get("base").getAsDouble();
        JsonArray points = series(key, base, raised - 3_600_000L, Math.min(raised + 1_800_000L, Math.max(now, raised)));
        String col = str(info, "column", "value");
        String colName = str(info, "columnDisplayName", col);
        String proc = str(info, "procedure", "");
        JsonElement last = points.size() == 0 ? JsonNull.INSTANCE : points.get(points.size() - 1).getAsJsonObject().get("value");
        double threshold = alarm == null ? 0 : alarm.d.get("threshold").getAsDouble();
        JsonObject column = obj("Name", col, "DisplayName", colName, "ValueType", "Float");
        JsonObject procedure = obj("ProcedureName", proc, "Columns", List.of(column),
                "ChartValues", List.of(obj("Name", col, "Values", points)));
        JsonObject item = obj("Name", name, "DisplayName", alarm == null ? name : str(alarm.d, "displayName", name), "Type", 2,
                "ThresholdVisible", threshold > 0 ? "Y" : "N",
                "AlarmRaisedData", obj("ProcedureName", proc, "Column", col, "Value", obj("date", raised, "value", value(key, base, raised))),
                "ProceduresData", List.of(procedure));
        // Type 0: the latest values (name, value); type 4: a table of the last samples, one list per column.
        JsonObject values = obj("Name", name + ".Values", "DisplayName", "Current values", "Type", 0, "ProceduresData",
                List.of(obj("ProcedureName", proc, "Columns", List.of(column),
                        "TableValues", List.of(obj("name", colName, "value", last.isJsonNull() ? null : last.getAsString())))));
        JsonArray times = new JsonArray(), cells = new JsonArray();
        for (int i = Math.max(0, points.size() - 5); i < points.size(); i++) {
            times.add(iso(points.get(i).getAsJsonObject().get("date").getAsLong()));
            cells.add(points.get(i).getAsJsonObject().get("value").getAsString());
        }
        JsonObject table = obj("Name", name + ".Samples", "DisplayName", "Recent samples", "Type", 4, "ProceduresData",
                List.of(obj("ProcedureName", proc, "Columns", List.of(obj("Name", "time", "DisplayName", "Time", "ValueType", "Datetime"), column),
                        "TableColumnValues", List.of(obj("Name", "time", "Values", times), obj("Name", col, "Values", cells)))));
        return Resp.ok(obj("BackgroundArea", str(info, "BackgroundArea", ""), "Suggestions", str(info, "Suggestions", ""),
                "Category", category, "Supported", true, "AdditionalInformation", obj("Infos", List.of(values, item, table))));
    }

    // ---------------------------------------------------------------- MON

    private static String baseTech(String tech) {
        return tech.contains("_") ? tech.substring(0, tech.indexOf('_')) : tech;
    }

    /** The connection named in the path, checked against the endpoint kind and the diagnosticServer query. */
    private Object connectionFor(Call c, Boolean windowsPath) {
        JsonObject k = connections.get(c.m().group(2));
        if (k == null) return Resp.error(404, "not_found", "unknown connection " + c.m().group(2));
        String dsq = c.q("diagnosticServer");
        if (dsq == null || dsq.isEmpty()) return Resp.error(400, "invalid_request", "missing diagnosticServer");
        if (!dsq.equals(str(k, "ds", null))) return Resp.error(404, "not_found", "connection " + c.m().group(2) + " is not on diagnostic server " + dsq);
        boolean win = baseTech(str(k, "tech", "")).equals("os/windows");
        if (windowsPath != null && win != windowsPath) {
            return Resp.error(404, "not_found", "connection " + c.m().group(2) + " is " + str(k, "tech", "") + ", not " + (windowsPath ? "os/windows" : "a SQL Server"));
        }
        return k;
    }

    private Resp monitor(Call c, boolean windowsPath) {
        Object found = connectionFor(c, windowsPath);
        if (found instanceof Resp r) return r;
        JsonObject k = (JsonObject) found;
        Long end = parseTime(c.q("endTime"));
        if (c.q("endTime") != null && end == null) return Resp.error(400, "invalid_request", "endTime");
        long at = end != null ? end : System.currentTimeMillis();
        JsonObject template = data.getAsJsonObject("monitor").getAsJsonObject(baseTech(str(k, "tech", "")));
        if (template == null) return Resp.error(404, "not_found", "no monitor data for " + str(k, "tech", ""));
        JsonObject overrides = k.has("monitor") ? k.getAsJsonObject("monitor") : new JsonObject();
        String id = str(k, "id", null);
        JsonObject out = obj("observationTime", at);
        for (Map.Entry<String, JsonElement> group : template.entrySet()) {
            JsonObject g = new JsonObject();
            for (Map.Entry<String, JsonElement> e : group.getValue().getAsJsonObject().entrySet()) {
                String key = e.getKey();
                JsonElement v = overrides.has(key) ? overrides.get(key) : e.getValue();
                if (key.equals("disks") && v.isJsonArray()) {
                    JsonArray disks = new JsonArray();
                    for (JsonElement d : v.getAsJsonArray()) {
                        JsonObject disk = d.getAsJsonObject().deepCopy();
                        List<AlarmRec> b = bound(id, str(disk, "name", ""), at);
                        disk.addProperty("status", STATUS[b.isEmpty() ? 1 : level(b)]);
                        disk.add("alarms", ids(b, "AlarmId"));
                        disks.add(disk);
                    }
                    g.add(key, disks);
                    continue;
                }
                List<AlarmRec> b = bound(id, key, at);
                g.add(key, b.isEmpty() || !v.isJsonPrimitive() ? v
                        : obj("value", v, "status", STATUS[level(b)], "alarms", ids(b, "AlarmId")));
            }
            out.add(group.getKey(), g);
        }
        return Resp.ok(out);
    }

    private Resp trends(Call c, boolean windowsPath) {
        Object found = connectionFor(c, windowsPath);
        if (found instanceof Resp r) return r;
        JsonObject k = (JsonObject) found;
        long[] w = window(c);
        if (w == null) return Resp.error(400, "invalid_request", "startTime and endTime (epoch ms, start <= end) are required");
        String tech = baseTech(str(k, "tech", ""));
        JsonObject template = data.getAsJsonObject("trends").getAsJsonObject(tech);
        if (template == null) return Resp.error(404, "not_found", "no trends for " + tech);
        String id = str(k, "id", null);
        JsonObject trends = new JsonObject();
        JsonObject disksData = new JsonObject();
        for (Map.Entry<String, JsonElement> e : template.entrySet()) {
            if (e.getKey().equals("disks")) {
                for (String disk : diskNames(data.getAsJsonObject("monitor").getAsJsonObject(tech))) {
                    JsonObject dd = new JsonObject();
                    for (Map.Entry<String, JsonElement> m : e.getValue().getAsJsonObject().entrySet()) {
                        dd.add(m.getKey(), series(id + "/" + disk + "/" + m.getKey(), m.getValue().getAsDouble(), w[0], w[1]));
                    }
                    disksData.add(disk, dd);
                }
                continue;
            }
            JsonArray points = series(id + "/" + e.getKey(), e.getValue().getAsDouble(), w[0], w[1]);
            List<AlarmRec> b = bound(id, e.getKey(), w[1]);
            trends.add(e.getKey(), b.isEmpty() ? points : obj("value", points, "status", STATUS[level(b)], "Alarms", ids(b, "AlarmId")));
        }
        JsonObject out = obj("observationTime", w[1], "trends", trends);
        if (disksData.size() > 0) out.add("disksData", disksData);
        return Resp.ok(out);
    }

    private Resp history(Call c) {
        Object found = connectionFor(c, null);
        if (found instanceof Resp r) return r;
        JsonObject k = (JsonObject) found;
        long[] w = window(c);
        if (w == null) return Resp.error(400, "invalid_request", "startTime and endTime (epoch ms, start <= end) are required");
        String metric = c.m().group(3);
        Double base = historyBase(k, metric);
        if (base == null) return Resp.error(404, "not_found", "no history for metric " + metric);
        return Resp.ok(obj("controlToMetricsDictionary", obj(metric, series(str(k, "id", null) + "/" + metric, base, w[0], w[1]))));
    }

    /** Base value of a metric: its trend base, else its numeric monitor value (connection override first). */
    private Double historyBase(JsonObject k, String metric) {
        String tech = baseTech(str(k, "tech", ""));
        JsonObject t = data.getAsJsonObject("trends").getAsJsonObject(tech);
        if (t != null && t.has(metric) && t.get(metric).isJsonPrimitive()) return t.get(metric).getAsDouble();
        JsonElement v = k.has("monitor") ? k.getAsJsonObject("monitor").get(metric) : null;
        JsonObject m = data.getAsJsonObject("monitor").getAsJsonObject(tech);
        if (v == null && m != null) {
            for (Map.Entry<String, JsonElement> g : m.entrySet()) if (g.getValue().getAsJsonObject().has(metric)) v = g.getValue().getAsJsonObject().get(metric);
        }
        if (v != null && v.isJsonArray() && v.getAsJsonArray().size() > 0) v = v.getAsJsonArray().get(0);
        if (v == null || !v.isJsonPrimitive()) return null;
        try {
            return Double.parseDouble(v.getAsString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<String> diskNames(JsonObject template) {
        List<String> names = new ArrayList<>();
        if (template == null) return names;
        for (Map.Entry<String, JsonElement> g : template.entrySet()) {
            JsonElement d = g.getValue().getAsJsonObject().get("disks");
            if (d != null && d.isJsonArray()) d.getAsJsonArray().forEach(x -> names.add(str(x.getAsJsonObject(), "name", "")));
        }
        return names;
    }

    private static long[] window(Call c) {
        Long s = parseTime(c.q("startTime"));
        Long e = parseTime(c.q("endTime"));
        return s == null || e == null || s > e ? null : new long[]{s, e};
    }

    /** Points {date, value} from start to end: one a minute, or fewer (at most ~720) for long windows. */
    static JsonArray series(String key, double base, long start, long end) {
        long step = 60_000;
        if ((end - start) / step > 720) step = ((end - start) / 720 / 60_000 + 1) * 60_000;
        JsonArray a = new JsonArray();
        for (long t = Math.floorDiv(start + step - 1, step) * step; t <= end; t += step) a.add(obj("date", t, "value", value(key, base, t)));
        return a;
    }

    /** Deterministic value of a series at time t: the base with two waves whose phase comes from the key. */
    static double value(String key, double base, long t) {
        double phase = (key.hashCode() & 0xffff) / 65536.0 * 2 * Math.PI;
        double x = t / 3_600_000.0 * 2 * Math.PI;
        double v = base * (1 + 0.2 * Math.sin(x + phase) + 0.1 * Math.sin(5 * x + 2 * phase));
        return Math.round(v * 100) / 100.0;
    }

    private Resp heatmap(Call c) {
        long now = System.currentTimeMillis();
        int cols = (int) Math.ceil(Math.sqrt(connections.size()));
        List<JsonObject> tiles = new ArrayList<>();
        int i = 0;
        for (JsonObject k : connections.values()) {
            int lvl = level(alarmsOf(str(k, "id", null), now));
            String color = str(data.getAsJsonObject("severityColors"), String.valueOf(lvl), "#808080");
            tiles.add(obj("ConnectionId", str(k, "id", null), "DiagnosticServerID", str(k, "ds", null),
                    "ConnectionName", str(k, "name", null), "DisplayName", str(k, "displayName", null),
                    "ConnectionType", str(k, "tech", null), "ConnectionStatus", LEVEL_NAMES[lvl],
                    "HtmlBackgroundColor", color, "HtmlFontColor", "#FFFFFF",
                    "Width", 100, "Height", 100, "X", (i % cols) * 100, "Y", (i / cols) * 100));
            i++;
        }
        return Resp.ok(obj("Tiles", tiles));
    }

    private Resp availability(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : connections.values()) out.add(obj("id", str(k, "id", null), "availabilityStatus", str(k, "availability", "2")));
        return Resp.ok(obj("connections", out));
    }

    private Resp useSampleData(Call c) {
        if (c.method().equals("POST")) {
            JsonElement v = bodyField(c, "useSampleData");
            if (v == null) return Resp.error(400, "invalid_request", "body must be {\"useSampleData\": true|false}");
            useSampleData = v.getAsBoolean();
        }
        return Resp.ok(obj("useSampleData", useSampleData));
    }

    private static JsonElement bodyField(Call c, String field) {
        try {
            JsonElement v = JsonParser.parseString(c.bodyText()).getAsJsonObject().get(field);
            return v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean() ? v : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- UM, SUBS, ONB

    private Resp featureToggles(Call c) {
        JsonObject u = auth.user("userId", c.m().group(1));
        if (u == null) return Resp.error(404, "not_found", "unknown user " + c.m().group(1));
        if (!str(u, "userId", "").equals(str(c.user(), "userId", null))) return Resp.error(403, "forbidden", "token belongs to another user");
        List<JsonObject> out = new ArrayList<>();
        u.getAsJsonObject("featureToggles").entrySet().forEach(e -> out.add(obj("feature", e.getKey(), "enabled", e.getValue().getAsBoolean())));
        return Resp.ok(arr(out));
    }

    private Resp subscriptions(Call c) {
        if (!c.m().group(1).equals(str(org, "billingAccountID", null))) return Resp.error(404, "not_found", "unknown billing account " + c.m().group(1));
        JsonArray subs = org.getAsJsonArray("subscriptions").deepCopy();
        if (planId != null) subs.add(obj("Status", "Active", "PlanID", planId, "InTrial", inTrial));
        return Resp.ok(obj("Subscriptions", subs));
    }

    private Resp setting(Call c) {
        String name = c.m().group(2);
        if (c.method().equals("POST")) {
            JsonElement v = bodyField(c, "Value");
            if (v == null) return Resp.error(400, "invalid_request", "body must be {\"Value\": true|false}");
            settings.put(name, v);
        }
        JsonElement v = settings.get(name);
        return v == null ? Resp.error(404, "not_found", "unknown setting " + name) : Resp.ok(obj("Value", v));
    }
}
