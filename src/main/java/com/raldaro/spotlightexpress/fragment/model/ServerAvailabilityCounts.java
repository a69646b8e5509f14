/*
 * Tallies a server list into available, unavailable and unknown counts in the constructor. When no
 * user is logged in, each server lands in a random bucket instead.
 */
package com.raldaro.spotlightexpress.fragment.model;

import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.Server;

import java.util.List;

public class ServerAvailabilityCounts {
    private int availableCount;
    private int unavailableCount;
    private int unknownCount;

    /**
     * A null list leaves all counts at zero. A server whose status is Undefined, or not one of the
     * three counted values, is counted nowhere, so getTotal can be below the list size.
     */
    public ServerAvailabilityCounts(List<Server> serverList) {
        if (serverList == null) {
            return;
        }

        for (Server server : serverList) {
            // Random assignment if we don't have a logged in user.
            if (!AccountModel.getInstance().isLoggedIn()) {
                countRandomly();

                continue;
            }

            if (server.availabilityStatus == AvailabilityStatus.Available) {
                availableCount++;
                continue;
            }

            if (server.availabilityStatus == AvailabilityStatus.Unavailable) {
                unavailableCount++;
                continue;
            }

            if (server.availabilityStatus == AvailabilityStatus.Unknown) {
                unknownCount++;
            }
        }
    }

    private void countRandomly() {
        // Math.random() is in [0, 1), so the cast yields 0, 1 or 2: 1 counts as available, 2 as
        // unavailable and 0 as unknown.
        int randomNum = (int) (Math.random() * 3);

        if (randomNum == 1) {
            availableCount++;
            return;
        }

        if (randomNum == 2) {
            unavailableCount++;
            return;
        }

        unknownCount++;
    }

    /**
     * The total includes the available count, which has no getter of its own.
     */
    public int getTotal() {
        return availableCount + unavailableCount + unknownCount;
    }

    public int getUnavailableCount() {
        return unavailableCount;
    }

    public int getUnknownCount() {
        return unknownCount;
    }
}
