package com.raldaro.spotlightexpress.application;

import android.content.Context;

import com.raldaro.spotlightexpress.util.FileStorage;
import com.raldaro.spotlightexpress.util.StringUtils;
import com.raldaro.spotlightexpress.http.utils.JsonParser;
import com.raldaro.spotlightexpress.model.ConnectionFilterCollection;
import com.raldaro.spotlightexpress.model.ConnectionFilterGroup;

import java.util.List;

/**
 * Responsible for managing the environment for the application. This class reads in connection filter groups from a file called sample_data_filter_groups.txt. The supported values
 * are {Production, Test, Development}. If nothing is set in this file we default to the production environment.
 */
public class EnvironmentManager {
    public enum Environment {Production, Test, Development}

    //Singleton instance
    private static EnvironmentManager instance = new EnvironmentManager();

    //Stores the current environment for which we are filtering (production, test or development)
    private Environment environment = Environment.Production;

    /**
     * The instance is built when the class loads. If this class is first touched before the
     * Application's onCreate, class initialisation fails.
     */
    private EnvironmentManager() {
        // Fails if the application has not been created yet
        SpotlightExpressApplication.getInstance();
    }

    public static EnvironmentManager getInstance() {
        return instance;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public String getEnvironmentName() {
        return getEnvironment().toString();
    }

    public boolean isProduction() {
        return getEnvironment() == Environment.Production;
    }

    /**
     * Reads the sample_data_filter_groups.txt file, reads in all the applicable filters, and sets the appropriate environment.
     *
     * @param context
     */
    public void loadFilterGroups(Context context) {
        String fileContent = FileStorage.readFile(context, "sample_data_filter_groups.txt");
        // A missing or empty file leaves the current environment as it is. It is not reset to
        // Production.
        if (StringUtils.isEmpty(fileContent)) {
            return;
        }

        ConnectionFilterCollection connectionFilterCollection = JsonParser.fromJson(fileContent, ConnectionFilterCollection.class);
        // Unparseable content also leaves the environment unchanged.
        if (null != connectionFilterCollection) {
            applyFilterGroups(connectionFilterCollection.getFilterGroupList());
        }
    }

    /**
     * Processes the list of all filter groups returned by the file and determines which environment to set. Defaults to Production;
     * the last group naming a known environment wins.
     */
    public void applyFilterGroups(List<ConnectionFilterGroup> filters) {
        // Resets first, so a list without redirector groups, or a null list, yields Production.
        environment = Environment.Production;
        if (null == filters) {
            return;
        }

        for (ConnectionFilterGroup cg : filters) {
            // The value is everything after the first '=', compared without case.
            // "MagicTestRedirector=Dev" selects Development. Unknown values such as "=prod" are
            // skipped and do not reset an earlier match.
            if (cg.getGroupName().startsWith("MagicTestRedirector=")) {
                String value = cg.getGroupName().substring(cg.getGroupName().indexOf("=") + 1);
                if (value.equalsIgnoreCase("test")) {
                    environment = Environment.Test;
                } else if (value.equalsIgnoreCase("dev")) {
                    environment = Environment.Development;
                }
            }
        }
    }
}
