/*
 * Points conn-sql-02 at the cloud SQL Server technology without granting any feature, then opens
 * its board and checks that the playback control is not shown.
 */
package com.raldaro.spotlightexpress.board;

import static org.junit.Assert.assertFalse;

import com.raldaro.spotlightexpress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * Without the WB-AAH entitlement a cloud connection's board offers no playback.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp")
public class PlaybackGateTest extends BoardRun {

    @Test
    public void playbackIsHiddenWithoutTheEntitlement() throws Exception {
        server.setConnectionTechnology("conn-sql-02", "database/sqlserver_cloud");
        openBoard("SQL Prod 02");
        // isShown is false if the view or any of its ancestors is not visible.
        assertFalse(board().findViewById(R.id.board_playback).isShown());
    }
}
