/*
 * Shows a one-hour trend chart of a single metric on an androidplot XYPlot inside
 * HomePageControlDetailsActivity. onCreateView reads the fragment arguments and starts a usage
 * feature session. It then does one of three things: reuses points already held in
 * activity.graphData, asks TrendDataLoader for the window when the account is logged in, or fills
 * graphData from SampleDataFactoryModel. Loader results arrive through update or updateException,
 * and both paths end in refreshChart. refreshChart configures the plot on its first call with
 * data, loads the points, rescales large values and ends the feature session. Because the points
 * live on the activity rather than the fragment, they outlive any single fragment instance.
 */
package com.raldaro.spotlightexpress.alarms;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidplot.Plot;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;
import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.DibSignInActivity;
import com.raldaro.spotlightexpress.activity.HomePageControlDetailsActivity;
import com.raldaro.spotlightexpress.fragment.model.GraphData;
import com.raldaro.spotlightexpress.fragment.model.TimeAxisFormatter;
import com.raldaro.spotlightexpress.fragment.model.TrendDataLoader;
import com.raldaro.spotlightexpress.fragment.model.TrendSeries;
import com.raldaro.spotlightexpress.fragment.model.ViewData;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.interfaces.IUpdateListerner;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.SampleDataFactoryModel;
import com.raldaro.spotlightexpress.usage.UsageTracker;
import com.raldaro.spotlightexpress.util.DataArrayUtil;
import com.raldaro.spotlightexpress.util.DateUtil;
import com.raldaro.spotlightexpress.util.ProductNames;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ControlHistoryFragment extends TrackedFragment implements IUpdateListerner<String>, View.OnClickListener {
    private XYPlot plot;

    /**
     * Created by setupPlot on the first refresh that has data, so it is null until then.
     */
    private TrendSeries series;

    // One hour before the observation time
    private long startTime = (observationTime = System.currentTimeMillis()) - (3600 * 1000);

    /**
     * Overwritten in onCreateView from the "observationTime" argument; it is the end of the
     * charted window.
     */
    private long observationTime;

    LineAndPointFormatter seriesFormatter;

    private HomePageControlDetailsActivity activity = null;

    private View progressView;

    /**
     * Time shown in valueText; replaced by the "timeStamp" argument, the loader's start time, or
     * the sample data's time.
     */
    private long currentTime = System.currentTimeMillis();

    private TextView valueText;

    private TrendDataLoader loader;

    private String unit;

    private UUID historyUuid;

    /**
     * Keeps setupPlot to one run per fragment so the series is added to the plot only once.
     */
    private boolean plotReady = false;

    /**
     * The same key is passed to both startFeatureSession and endFeatureSession, so the two calls
     * refer to one session.
     */
    private String historyKey = "History";

    private UsageTracker usageTracker = UsageTracker.getInstance();

    /**
     * Map client database names to server names, where they differ.
     */
    private String mapColumnName(String columnName) {
        // A null name is returned unchanged, and both comparisons ignore case.
        if (columnName != null) {
            if (columnName.equalsIgnoreCase("filesCount")) {
                columnName = "waitperio";
            } else if (columnName.equalsIgnoreCase("dispatchCpuWaitTime") && activity.server.isSQLServer()) {
                columnName = "cpuWaitTimePerDispatch";
            }
        }
        return columnName;
    }

    private void setupPlot() {

        // The series is anchored at observationTime, the right-hand end of the window.
        series = new TrendSeries("", observationTime);

        // Set no background, no border and no grid etc.
        plot.setBackgroundColor(Color.TRANSPARENT);
        plot.getBorderPaint().setColor(Color.TRANSPARENT);
        plot.getBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getGridBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
        // Set the axis labels
        plot.getGraphWidget().getRangeLabelPaint().setTextSize(PixelUtils.dpToPix(8));
        plot.getGraphWidget().getRangeLabelPaint().setColor(Color.GRAY);
        plot.getGraphWidget().getDomainLabelPaint().setTextSize(PixelUtils.dpToPix(8));
        plot.getGraphWidget().getDomainLabelPaint().setColor(Color.GRAY);
        plot.getDomainLabelWidget().getLabelPaint().setTextSize(PixelUtils.dpToPix(10));
        plot.getDomainLabelWidget().getLabelPaint().setColor(Color.GRAY);
        // Place the time axis label at the bottom centre of the plot
        plot.getDomainLabelWidget()
                .position(0, XLayoutStyle.ABSOLUTE_FROM_CENTER, 0, YLayoutStyle.RELATIVE_TO_BOTTOM,
                        AnchorPosition.BOTTOM_MIDDLE);
        // Set the range axis label
        plot.getRangeLabelWidget().getLabelPaint().setTextSize(PixelUtils.dpToPix(10));
        plot.getRangeLabelWidget().getLabelPaint().setColor(Color.GRAY);
        // Tighten up the graph margins
        plot.getGraphWidget().setMargins(
                PixelUtils.dpToPix(10),
                PixelUtils.dpToPix(4),
                PixelUtils.dpToPix(10),
                PixelUtils.dpToPix(18));
        // Setup the time formatter, based on the time data
        TimeAxisFormatter timeFormatter = new TimeAxisFormatter();
        // The formatter's bounds are startTime..observationTime, i.e. the one-hour window.
        timeFormatter.setMax(observationTime);
        timeFormatter.setMin(startTime);
        // Rendering order controlled by order added.
        plot.addSeries(series, seriesFormatter);
        // Set the domain step value and the range value format
        plot.setDomainStepValue(12);
        plot.setRangeValueFormat(new DecimalFormat("0.0"));
        plot.setRangeLowerBoundary(0, BoundaryMode.AUTO);
        plot.setUserRangeOrigin(0.0);
        // Set the initial range maximum to something sensible
        float maxRange = series.getMaxValue() == 0f ? 100f : series.getMaxValue();
        plot.setRangeBoundaries(0, maxRange * 1.2, BoundaryMode.AUTO);
        plot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, maxRange / 10);
        // Fix the time axis to twelve steps
        plot.setDomainBoundaries(-12, 0, BoundaryMode.FIXED);
        // Clear all padding and margins
        plot.setPadding(0, 0, 0, 0);
        plot.setPlotMargins(0, 0, 0, 0);
        // Remove plot border
        plot.setBorderStyle(Plot.BorderStyle.SQUARE, null, null);
        // Force a pack of the time label widget
        plot.getDomainLabelWidget().pack();
        // Title not shown
        plot.setTitle("");

        // Falls back to "Value" when no "unit" argument was supplied.
        if (unit != null) {
            plot.setRangeLabel(unit);
        } else {
            plot.setRangeLabel("Value");
        }
        // Legend not shown
        plot.getLegendWidget().setVisible(false);

        // Apply time config from above
        plot.setDomainLabel("Time");
        plot.setDomainValueFormat(timeFormatter);

    }

    private void refreshChart() {
        // With no data yet (for example while a request is pending), nothing is drawn and the
        // session stays open.
        if (activity.graphData != null) {
            if (!plotReady) {
                setupPlot();
                plotReady = true;
            }
            plot.setVisibility(View.VISIBLE);

            series.setDataPoints(activity.graphData);

            // checking and handling the values are very big
            float value = series.getMaxValue() <= 1 ? 1 : series.getMaxValue();
            // Scaling starts only once the maximum exceeds 99999 by more than 0.01.
            if (value - 99999 > 0.01) {
                plot.setRangeLabel("*1000 ");
                value = value / 1000;
                // The series draws a scaled copy; activity.graphData keeps the values as loaded,
                // so a recreated fragment scales them again.
                series.setDataPoints(scaleValuesDown());
            }
            // Dividing by nine spreads the ticks up to the maximum, and the 1.2 factor on the next
            // line leaves headroom above it.
            plot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, (double) value / 9);
            plot.setRangeBoundaries(0, value * 1.2, BoundaryMode.FIXED);
            // Force a full refresh of displayed data
            plot.redraw();
            valueText.setText(DateUtil.formatTimestamp(currentTime));

        }
        // Ends the session only once there are points to show; an empty result leaves it open.
        if (activity.graphData != null && activity.graphData.size() > 0) {
            usageTracker.endFeatureSession(historyUuid, historyKey);
        }

    }

    /**
     * The formatter is built with no vertex paint, so a lone point would draw nothing. This gives
     * it a round 4.5dp dot in the line colour, and it must run before refreshChart draws.
     */
    private void highlightSinglePoint() {
        if (activity.graphData != null && activity.graphData.size() == 1) {
            Paint vertexPaint = new Paint();
            vertexPaint.setAntiAlias(true);
            vertexPaint.setStrokeWidth(PixelUtils.dpToPix(4.5f));
            vertexPaint.setColor(Color.rgb(8, 114, 230));
            vertexPaint.setStrokeCap(Paint.Cap.ROUND);
            seriesFormatter.setVertexPaint(vertexPaint);
        }
    }

    /**
     * Returns a copy of the activity's points with every value divided by 1000.
     */
    private List<GraphData> scaleValuesDown() {
        // New GraphData objects are built, so the values stored on the activity are left
        // unchanged.
        List<GraphData> scaled = new ArrayList<>();
        for (GraphData model : activity.graphData) {
            scaled.add(new GraphData(model.getTimestamp(), model.getValue() / 1000));
        }
        return scaled;
    }

    @Override
    public void update(String category, final String attribute) {
        progressView.setVisibility(View.GONE);
        // Storing the points on the activity lets a later onCreateView reuse them instead of
        // requesting again.
        activity.graphData = loader.getDataPoints();
        highlightSinglePoint();
        // The displayed time comes from the loader's start time, not from observationTime.
        this.currentTime = loader.getStartTime();
        refreshChart();
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(getActivity(), DibSignInActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Started before the view is built; refreshChart ends it once data is shown.
        historyUuid = usageTracker.startFeatureSession(historyKey);
        View view = inflater.inflate(R.layout.control_history_fragment, container, false);
        TextView nameView = (TextView) view.findViewById(R.id.controlnameTextView);
        seriesFormatter = new LineAndPointFormatter(Color.rgb(8, 114, 230), null, null, null);

        // The cast requires the host to be HomePageControlDetailsActivity, and the fragment passes
        // itself to bindHelpButton.
        activity = (HomePageControlDetailsActivity) getActivity();
        activity.bindHelpButton(view, this);

        // The three steps set observationTime from the argument, defaulting to now, and then
        // startTime one hour earlier. For example, 7200000 gives a startTime of 3600000.
        startTime = getArguments().getLong("observationTime", System.currentTimeMillis());
        observationTime = startTime;
        startTime = observationTime - (3600 * 1000);
        valueText = (TextView) view.findViewById(R.id.root_textview);
        valueText.setText(DateUtil.formatTimestamp(currentTime));
        progressView = view.findViewById(R.id.progress_bar);
        plot = (XYPlot) view.findViewById(R.id.trenddialog_trend_plot1);
        // The mapped name, not the raw argument, is what the loader requests.
        String columnName = mapColumnName(getArguments().getString("columnName", ""));
        String filterKey = getArguments().getString("filterKey", "");
        String timeStamp = getArguments().getString("timeStamp");
        String itemTitle = getArguments().getString("itemTitle");
        // A non-empty timeStamp must be decimal epoch milliseconds, otherwise Long.parseLong
        // throws NumberFormatException.
        if (timeStamp != null && !"".equals(timeStamp)) {

            currentTime = Long.parseLong(timeStamp);
        }

        unit = getArguments().getString("unit");
        loader = new TrendDataLoader(this);
        nameView.setText(itemTitle);
        // Spaces are stripped from the whole key, so a product name "A B" yields
        // "OverviewABControlHistory".
        bindKey(("Overview" + ProductNames.getProductName(activity.server.GetTech()) + "ControlHistory").replace(" ", ""));
        // Existing points are shown straight away and no request is made.
        if (activity.graphData != null && activity.graphData.size() > 0) {
            progressView.setVisibility(View.GONE);
        } else if (activity.graphData == null || activity.graphData.size() == 0 || (activity.graphData != null && activity.graphData.size() > 0)) {
            if (AccountModel.getInstance().isLoggedIn()) {
                // The reply arrives later through update or updateException, which hide the
                // progress view.
                loader.requestTrend(activity.server, columnName, filterKey, startTime, observationTime);
            } else {
                progressView.setVisibility(View.GONE);
                ViewData viewData = SampleDataFactoryModel.getInstance().createGraphData(20, "");
                // The sample arrays are converted to graph points and stored on the activity like
                // loaded data.
                activity.graphData = (DataArrayUtil.toGraphList(viewData.getDataArray()));
                this.currentTime = viewData.getCurTime();
            }
        }

        // Draws immediately when data is already present; otherwise this call does nothing and
        // update redraws later.
        refreshChart();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the loader when the fragment is destroyed.
        loader.reset();
    }

    @Override
    public void updateException(HttpRequestException exception) {
        // On failure the chart is redrawn from whatever points the activity already holds,
        // possibly none.
        progressView.setVisibility(View.GONE);
        refreshChart();
    }
}
