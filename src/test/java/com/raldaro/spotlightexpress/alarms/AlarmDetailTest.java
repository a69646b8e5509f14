package com.raldaro.spotlightexpress.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.AlarmDetailMainActivity;
import com.raldaro.spotlightexpress.activity.SnoozeAlarmActivity;
import com.raldaro.spotlightexpress.http.parse.AlarmAdditionalInfoParseModel;
import com.raldaro.spotlightexpress.http.parse.DetailAdditionInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The alarm detail, signed in with the AS-AI entitlement that the test's own call grants: tapping
 * an alarm loads its additional information from the stand-in and shows the suggestions as
 * markdown, the values list, the table of samples and the chart with the "Alarm Raised" marker
 * and the threshold line; the Background tab shows the background text. The chart is written to
 * target/alarm-detail.png. Snoozed from the detail, the alarm shows as snoozing there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmDetailTest extends AlarmsRun {

    @Test
    public void detailShowsTheAdditionalInformationWhenEntitled() throws Exception {
        // Called before openAlarms, so the grant is in place for the whole signed-in run.
        server.grantFeatures("AS-AI");
        openAlarms();
        // Reaching the detail screen is not enough. The wait also needs the activity's details
        // field to be non-null before any view is read.
        step("text:Blocked Processes", () -> on(AlarmDetailMainActivity.class)
                && ((AlarmDetailMainActivity) screens.top()).details != null);
        // Lets the app run a further 500 before the views built from details are inspected.
        screens.pump(500);
        AlarmDetailMainActivity detail = (AlarmDetailMainActivity) screens.top();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.actionPanel).getVisibility());

        // Robolectric does not render the WebView. Its shadow keeps the last loadDataWithBaseURL
        // call, whose data is the HTML made from the suggestions; here it must hold a list item
        // with bold text.
        String suggestions = shadowOf((WebView) detail.findViewById(R.id.alarm_detail_markdown)).getLastLoadDataWithBaseURL().data;
        assertTrue(suggestions, suggestions.contains("<li>Find the <strong>head blocker</strong> in the session list.</li>"));
        assertEquals("Current values", ((TextView) detail.findViewById(R.id.secondary_info_header)).getText().toString());
        LinearLayout values = detail.findViewById(R.id.alarm_values);
        assertEquals("Blocked processes", ((TextView) values.getChildAt(1).findViewById(R.id.left_text)).getText().toString());
        assertEquals("Recent samples", ((TextView) detail.findViewById(R.id.secondary_info_summary)).getText().toString());
        // a header row and five sample rows, each followed by a divider
        assertEquals(12, ((TableLayout) detail.findViewById(R.id.secondary_table)).getChildCount());
        List<String> series = new ArrayList<>();
        for (XYSeries s : ((XYPlot) detail.findViewById(R.id.values_chart)).getSeriesSet()) {
            series.add(s.getTitle());
        }
        // containsAll lets the chart carry further series beside the three named.
        assertTrue(series.toString(), series.containsAll(List.of("Blocked processes", "Alarm Raised", "Threshold")));

        View root = detail.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Because the class runs with native
        // graphics, draw paints real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is overwritten on each run, and FileOutputStream throws if the target directory
        // is missing. PNG is lossless, so the quality argument of 100 has no effect.
        try (FileOutputStream png = new FileOutputStream(new File("target/alarm-detail.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }

        // The wait ends as soon as the Background tab's WebView has been loaded at all; its
        // content is checked on the next line.
        step("click:tabLinearLayout2", () -> shadowOf((WebView) detail.findViewById(R.id.markdown_webview)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.markdown_webview)).getLastLoadDataWithBaseURL().data
                .contains("Blocking happens when one session holds a lock"));

        // snoozed from the detail (5 minutes, the preset chosen first): the detail reads the result back
        step("click:btnSnooze", () -> on(SnoozeAlarmActivity.class));
        step("click:button_snooze", () -> on(AlarmDetailMainActivity.class));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.snoozeInfoLayout).getVisibility());
        assertFalse(detail.findViewById(R.id.btnSnooze).isEnabled());
        // The record names the alarm by id and type, here the Blocked Processes alarm opened at
        // the start.
        assertTrue(server.snoozedAndAcknowledged().toString().contains("alm-001 SQLServer.Blocking snoozed"));
    }

    @Test
    public void additionalInformationSkipsANullSupportedAndMembersBesideInfos() {
        // In this JSON, Supported is null, Infos sits inside AdditionalInformation next to a
        // Version member, and Category follows it. The parser must therefore skip the members it
        // does not read and still reach Category.
        DetailAdditionInfoModel info = new AlarmAdditionalInfoParseModel().ParseDataFromIO(new BufferedReader(new StringReader(
                "{\"Supported\":null,\"AdditionalInformation\":{\"Version\":2,\"Infos\":[{\"Name\":\"Blocking\"}]},\"Category\":\"Performance\"}")));
        // A null Supported reads as false.
        assertFalse(info.isSupported());
        assertEquals("Blocking", info.getAdditionalInformationList().get(0).getName());
        assertEquals("Performance", info.getCategory());
    }
}
