/*
 * Maps product names and product paths to display names and one-letter keys, and splits names of
 * the form base@#edition into their two parts. prefixWithKey puts a product's key in front of its
 * name, so prefixed strings compare first by that key letter.
 */
package com.raldaro.spotlightexpress.util;

import com.raldaro.spotlightexpress.model.DataEngineModel;

import java.util.HashMap;

public class ProductNames {
    /**
     * This value is read once, when the key table is built, so changing it later does not change
     * the table's key.
     */
    public static String allCategory = "All";
    /**
     * Keys are exact and case-sensitive, so "oracle" matches but "Oracle" does not.
     */
    private static final HashMap<String, String> keyByName = new HashMap<String, String>() {{
        put(allCategory, "a");
        put("Analysis Services", "i");
        put("Availability Groups", "c");
        put("Hyper-V", "f");
        put("Replication", "k");
        put("Azure SQL Database", "l");
        put("Azure SQL Managed Instance", "m");
        put("Amazon RDS for SQL Server", "n");
        put("SQL Server", "b");
        put("VMware", "e");
        put("Windows", "d");
        put("Diagnostic Server", "h");
        put("oracle", "j");
        put("Unix/Linux", "g");
    }};

    /**
     * Both os/unix and os/linux map to Unix/Linux.
     */
    private static final HashMap<String, String> nameByPath = new HashMap<String, String>() {{
        put("database/analysisservices", "Analysis Services");
        put("database/highavailability", "Availability Groups");
        put("os/hyperv", "Hyper-V");
        put("database/replication", "Replication");
        put("database/sqlazure", "Azure SQL Database");
        put("database/azuresqlmanagedinstance", "Azure SQL Managed Instance");
        put("database/amazonrdssqlserver", "Amazon RDS for SQL Server");
        put("database/sqlserver", "SQL Server");
        put("os/vmware", "VMware");
        put("os/windows", "Windows");
        put("application/ds", "Diagnostic Server");
        put("database/oracle", "oracle");
        put("os/unix", "Unix/Linux");
        put("os/linux", "Unix/Linux");
    }};

    public static String prefixWithKey(String name) {
        String baseName = getBaseName(name);
        // For example, "SQL Server@#cloud" has the base name "SQL Server" and key "b", and gives
        // "bSQL Server@#cloud", because the full name, edition included, is kept after the key.
        String result = keyByName.get(baseName);
        if (result == null) {
            // Unknown products get an uppercase "A", which compares before every lowercase key.
            return "A" + name; // this product is unknown
        }
        return result + name;
    }

    public static String getProductName(String productId) {
        // A null path and an unmapped path both give the literal text "NULL".
        if (productId == null) return "NULL";

        String productName = nameByPath.get(productId);
        if (productName != null) {
            return productName;
        }

        return "NULL";
    }

    public static String getEditionName(String name) {
        if (name == null) return "";

        // Editions are named only when isMultiDsTypeAllowed is true. The text after the first "@#"
        // decides: "cloud" in any case gives Spotlight Cloud, and any other text gives Spotlight
        // Enterprise.
        if (DataEngineModel.getInstance().isMultiDsTypeAllowed()) {
            if (name.contains("@#")) {
                return name.substring(name.indexOf("@#") + 2).equalsIgnoreCase("cloud") ?
                        "Spotlight Cloud" : "Spotlight Enterprise";
            }
        }
        return "";
    }

    public static String getBaseName(String name) {
        if (name == null) return "";

        if (name.contains("@#")) {
            // The name is cut at the first "@#", and a name with no marker is returned whole.
            return name.substring(0, name.indexOf("@#"));
        }
        return name;
    }

    public static boolean isUnknownProduct(String name) {
        return !isKnownProduct(getBaseName(name));
    }

    public static boolean isKnownProduct(String name) {
        // "All" counts as known, since it is in the table.
        return keyByName.get(name) != null;
    }

    public static boolean isHyperVPath(String productId) {
        // This is a substring match, so the path may carry other text around os/hyperv.
        return productId != null && productId.contains("os/hyperv");
    }
}
