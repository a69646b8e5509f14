/*
 * Tests playback on conn-sql-02 once it is the cloud SQL Server technology and has the WB-AAH
 * feature. A time picked in DateTimeForPlayBackDialog turns on SpotlightExpressApplication's fixed
 * clock (useFixedClock, fixedClockMillis). The test follows that time into the board's observation
 * time, its time label and its alarms, then through a full DataEngineModel refresh and a reopened
 * picker. It ends by checking that the main screen turns the fixed clock off again. refreshType
 * reads DataEngineModel's private field by reflection to tell when a refresh has received all its
 * answers.
 */
package com.raldaro.spotlightexpress.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.NumberPicker;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.DateTimeForPlayBackDialog;
import com.raldaro.spotlightexpress.activity.HomePageActivity;
import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.model.DataEngineModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;

/**
 * Playback on a cloud connection's board, gated by the WB-AAH entitlement: the picked past time
 * is what the board's requests carry, a refresh of the data engine under playback, whose alarms
 * URL then carries ?startTime=, still completes, and the main screen ends playback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PlaybackTest extends BoardRun {

    void openCloudBoard(String... features) throws Exception {
        // Technology and features are set on the test server before openBoard, so the board's very
        // first requests already see a cloud connection with those features.
        server.setConnectionTechnology("conn-sql-02", "database/sqlserver_cloud");
        server.grantFeatures(features);
        openBoard("SQL Prod 02");
    }

    static Object refreshType() throws ReflectiveOperationException {
        Field type = DataEngineModel.class.getDeclaredField("refreshType");
        type.setAccessible(true);
        // The field is read from the DataEngineModel singleton; if it is renamed, this throws
        // NoSuchFieldException.
        return type.get(DataEngineModel.getInstance());
    }

    @Test
    public void boardReloadsAtThePickedTime() throws Exception {
        openCloudBoard("WB-AAH");
        SpotlightExpressApplication app = SpotlightExpressApplication.getInstance();
        step("click:board_playback", () -> on(DateTimeForPlayBackDialog.class));
        // Picking only sets the picker's value, so the condition is simply true; SetBtn below
        // applies the choice.
        step("pick:dayPicker=5", () -> true);
        // The board has reloaded at the picked time once its observation time equals the fixed
        // clock.
        step("click:SetBtn", () -> on(HomePageActivity.class) && board().getObservationTime() == app.fixedClockMillis);
        long picked = app.fixedClockMillis;
        assertTrue(app.useFixedClock);
        // The picked moment lies more than 23 hours before the real clock.
        assertTrue(picked < System.currentTimeMillis() - 23 * 3_600_000L);
        // The stand-in answers the monitor request at its endTime.
        assertEquals(picked, board().getObservationTime());
        String label = ((TextView) board().findViewById(R.id.time_label)).getText().toString();
        assertTrue(label, label.startsWith("SQL Server (Spotlight Cloud) as at "));
        // The alarms as at the picked time: the stand-in's alarms were raised later.
        step("wait:1", () -> DataEngineModel.getInstance().getServer("conn-sql-02").alarms.isEmpty());
        assertTrue(DataEngineModel.getInstance().getServer("conn-sql-02").alarms.isEmpty());

        // A full refresh under playback (as after a snooze) ends with the heat map once its
        // alarms answer, whose URL carries ?startTime=, is recognised.
        DataEngineModel.getInstance().refreshAll(false);
        // The lambda cannot throw a checked exception, so reflection failures are rethrown as
        // IllegalStateException.
        step("wait:1", () -> {
            try {
                return refreshType() == DataEngineModel.RefreshType.None;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // None means the refresh has received every answer it asked for, including the alarms
        // answer with ?startTime= in its URL.
        assertEquals(DataEngineModel.RefreshType.None, refreshType());

        // Yesterday at 23:59, less than 24 hours ago: opened again, the picker shows yesterday.
        step("click:board_playback", () -> on(DateTimeForPlayBackDialog.class));
        // Only the hour and minute are changed; the day picker keeps its earlier value.
        step("pick:hourPicker=23", () -> true);
        step("pick:minutePicker=59", () -> true);
        step("click:SetBtn", () -> on(HomePageActivity.class));
        step("click:board_playback", () -> on(DateTimeForPlayBackDialog.class));
        assertEquals(5, ((NumberPicker) screens.top().findViewById(R.id.dayPicker)).getValue());
        // Cancel closes the reopened dialog and returns to the board.
        step("click:CancelBtn", () -> on(HomePageActivity.class));

        // Back on the main screen playback ends, and its refresh loads the alarms of now.
        step("click:back_board", () -> on(MainActivity.class) && !DataEngineModel.getInstance().getServer("conn-sql-02").alarms.isEmpty());
        assertFalse(app.useFixedClock);
        // At the real time the test server gives conn-sql-02 two alarms.
        assertEquals(2, DataEngineModel.getInstance().getServer("conn-sql-02").alarms.size());
    }
}
