/*
 * Renders an alarm's detail screen: optional markdown text, a header list of name/value rows, a
 * secondary table, and an AndroidPlot XY chart of the alarm's trend data. onCreateView binds the
 * views and reads the threshold from the host activity's alarm. It then passes the activity's
 * additional-information list to populateHeaderInfo (type 0), populateSecondaryInfo (type 4) and
 * renderInfoModels (types 1, 2, 3 and 5). renderInfoModels turns each chart info into TrendSeries
 * through addModelSeries, which may rescale values and threshold into a larger unit. renderChart
 * then styles the plot, sets range and domain bounds and attaches each series with a formatter
 * chosen by response mode. The fields currentTime, timeSpan, thresholdValue, rangeUnit and
 * virtualMemoryMode carry state between these steps, so their order matters.
 */
package com.raldaro.spotlightexpress.alarms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.androidplot.Plot;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;
import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.AlarmDetailMainActivity;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.fragment.model.GraphData;
import com.raldaro.spotlightexpress.fragment.model.TimeAxisFormatter;
import com.raldaro.spotlightexpress.fragment.model.TrendSeries;
import com.raldaro.spotlightexpress.http.parse.AlarmRaisedDataModel;
import com.raldaro.spotlightexpress.http.parse.ChartValuesModel;
import com.raldaro.spotlightexpress.http.parse.ColumnsModel;
import com.raldaro.spotlightexpress.http.parse.InfoModel;
import com.raldaro.spotlightexpress.http.parse.ProceduresDataModel;
import com.raldaro.spotlightexpress.http.parse.TableColumnValuesModel;
import com.raldaro.spotlightexpress.http.parse.TableValuesModel;
import com.raldaro.spotlightexpress.model.Alarm;
import com.raldaro.spotlightexpress.model.MetaDataMapCacheModel;
import com.raldaro.spotlightexpress.util.DateUtil;
import com.raldaro.spotlightexpress.util.PriorityHelper;
import com.raldaro.spotlightexpress.widget.MarkdownView;
import com.raldaro.spotlightexpress.widget.SeverityFormatter;
import com.raldaro.spotlightexpress.widget.SeriesFormatter;
import com.raldaro.spotlightexpress.widget.SpotlightLineFormatter;
import com.raldaro.spotlightexpress.widget.ThresholdFormatter;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmChartFragment extends TrackedFragment {
	private MarkdownView markdownView;
	private View detailContainer;
	private XYPlot plot;
	private View infoContainer;
	private LinearLayout valuesLayout;
	private TableLayout tableLayout;
	private TextView headerView;
	/**
	 * Held as a Context but cast to AlarmDetailMainActivity and to Activity throughout, so the
	 * fragment only works inside that host; onCreateView sets it before any other method reads it.
	 */
	private Context activity;
	/**
	 * Starts as the alarm's minimum threshold and is divided in place by scaleValues, so the
	 * threshold line drawn later is in the same unit as the rescaled data.
	 */
	private float thresholdValue;
	private TextView primaryTitleView;
	private TextView secondarySummaryView;
	/**
	 * Replaced in addModelSeries by the newest data timestamp plus timeSpan; new series are built
	 * with it and renderChart uses it as the right edge of the time axis.
	 */
	private long currentTime = System.currentTimeMillis();
	private TimeAxisFormatter domainAxis;
	/**
	 * Padding added after the newest point and before the oldest one: one minute, or two days for
	 * type-1 infos.
	 */
	private long timeSpan = 60000L;
	private String rangeUnit;
	/**
	 * Decides whether addStyledSeries applies the virtual-memory or sorted layouts; addModelSeries
	 * recomputes it for each info.
	 */
	private boolean virtualMemoryMode = true;
	/**
	 * Line colours picked by index; sorted series take them in order from the first, and the
	 * virtual-memory layout fixes indexes 0 to 2.
	 */
	private int[] seriesColors = { Color.rgb(14, 111, 198),
			Color.rgb(27, 188, 155), Color.rgb(111, 50, 206),
			Color.rgb(168, 53, 181), Color.rgb(14, 14, 153),
			Color.rgb(86, 154, 178), Color.rgb(132, 91, 19),
			Color.rgb(142, 9, 70), Color.rgb(188, 79, 49),
			Color.rgb(191, 176, 40) };

	/**
	 * Rounds val up to a multiple of the power of ten one digit shorter than val, using 10 for
	 * one-digit values. 47 has two digits, so mod is 10 and (47 + 9) / 10 * 10 gives 50; 250 uses
	 * mod 100 and gives 300; 7 uses mod 10 and gives 10; 0 stays 0.
	 */
	private int roundUpToMultiple(int val) {
		int digits = Integer.toString(val).length() - 1;
		int mod = (int) Math.pow(10d, digits == 0 ? 1D : digits);
		return (((val + (mod - 1)) / mod) * mod);
	}

	/**
	 * Values below 0.001 (including zero and negatives) give 10. Otherwise the result is the next
	 * power of ten above val: 250 gives 1000.
	 */
	private double powerOfTenAbove(double val) {
		if (val < 0.001) {
			return 10d;
		} else {
			return Math.pow(10d, (Math.floor(Math.log10(val)) + 1));
		}
	}

	/**
	 * Used for response mode 5, where values 0 to 5 are status codes, so the range axis shows a
	 * status word instead of a number. The label width is measured from the longest word so the
	 * axis leaves room for every label.
	 */
	private void configureRangeLabels() {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(getResources().getDimension(R.dimen.font_medium));
		String longest = "In progress";
		int width = (int) p.measureText(longest);
		plot.getGraphWidget().setRangeLabelWidth(width);
		plot.getGraphWidget().setRangeValueFormat(new Format() {
			private String[] rangeLabels = new String[] { "Succeeded",
					"Started", "Failed", "Retrying", "Idle", "In progress" };

			@Override
			public StringBuffer format(Object object, StringBuffer buffer,
					FieldPosition field) {
				// Values 0 to 5 pick a label; higher values print a blank, so only the six status
				// levels are labelled.
				int valueNumber = Math.round(((Number) object).intValue());
				if (valueNumber < rangeLabels.length) {
					buffer.append(rangeLabels[valueNumber]);
				} else
					buffer.append(" ");
				return buffer;
			}

			@Override
			public Object parseObject(String figure, ParsePosition pos) {
				return null;
			}
		});
	}

	/**
	 * Scans every point of every chart for the newest timestamp; with no points at all,
	 * currentTime becomes Long.MIN_VALUE.
	 */
	private void updateLatestTimestamp(List<ChartValuesModel> charts) {
		long latest = Long.MIN_VALUE;
		for (ChartValuesModel v : charts) {
			List<GraphData> ps = v.getValues();
			for (GraphData p : ps) {
				if (p.getTimestamp() > latest) {
					latest = p.getTimestamp();
				}
			}
		}

		currentTime = latest;
	}

	/**
	 * The start is Long.MIN_VALUE widened to float, far below any real value, so the first point
	 * always wins. After that, a point replaces the current largest only when it is higher by more
	 * than 0.0001. With no points the huge negative start is returned, and computeRangeMax then
	 * falls back to the threshold.
	 */
	private float findMaxValue(List<ChartValuesModel> charts) {
		float largest = Long.MIN_VALUE;
		for (ChartValuesModel v : charts) {
			List<GraphData> ps = v.getValues();
			for (GraphData p : ps) {
				if ((p.getValue() - largest) > 0.0001) {
					largest = p.getValue();
				}
			}
		}
		return largest;
	}

	/**
	 * Wraps the point at which the alarm was raised in a one-point series titled "Alarm Raised".
	 * addAlarmSeries and addStyledSeries recognise that title and give it the severity colour.
	 * Nothing is added when the info carries no alarm data or no point.
	 */
	private void addAlarmRaisedSeries(InfoModel info, List<TrendSeries> s1) {
		AlarmRaisedDataModel alarm = info.getAlarmRaisedData();
		if (alarm == null)
			return;

		GraphData p = alarm.getValues();
		if (p == null)
			return;

		TrendSeries ts = new TrendSeries("Alarm Raised", currentTime);
		List<GraphData> ps = new ArrayList<>();
		ps.add(p);
		ts.setDataPoints(ps);
		s1.add(ts);
	}

	/**
	 * Handles every mode except 1, which addAlarmSeries covers. The alarm point gets a severity
	 * formatter with 6 dp vertices and the threshold a line of 5 dp dashes and gaps, both in the
	 * alarm's priority colour; other series take colours from seriesColors. In virtual-memory
	 * mode, mode 2 draws the three memory series in fixed colours and mode 3 sorts the data series
	 * by peak; the final loop adds whatever the plot does not hold yet.
	 */
	private void addStyledSeries(List<TrendSeries> s1, int mode) {
		if (mode == 1) {
			return;
		}
		Alarm alarm = ((AlarmDetailMainActivity) activity).alarm;
		Integer priorityColor = PriorityHelper
				.getPriorityColor(alarm.getSeverity());
		LineAndPointFormatter series = new SeverityFormatter(priorityColor);
		priorityColor = PriorityHelper.getPriorityColor(alarm.getSeverity());
		LineAndPointFormatter threshSeries = new ThresholdFormatter(
				priorityColor);
		Paint paint = threshSeries.getLinePaint();
		paint.setPathEffect(new DashPathEffect(new float[] {
				PixelUtils.dpToPix(5), PixelUtils.dpToPix(5) }, 0));

		Paint p = series.getVertexPaint();
		p.setStrokeWidth(PixelUtils.dpToPix(6));

		// Index by title for the special layouts; with duplicate titles the last series wins.
		// Removing entries here does not remove them from s1.
		Map<String, TrendSeries> tsMap = new HashMap<String, TrendSeries>();
		for (TrendSeries ts : s1) {
			tsMap.put(ts.getTitle(), ts);
		}

		int colorIndex = 0;

		if (virtualMemoryMode) {
			if (mode == 2) {
				TrendSeries usedVirtualSeries = tsMap
						.remove("Used virtual memory");
				TrendSeries freeVirtualSeries = tsMap
						.remove("Free virtual memory");
				TrendSeries totalVirtualSeries = tsMap
						.remove("Total virtual memory");
				if (usedVirtualSeries != null && freeVirtualSeries != null
						&& totalVirtualSeries != null) {
					// The free series is drawn with the total series' points; free takes colour 0,
					// used colour 2 and total colour 1.
					freeVirtualSeries.setDataPoints(totalVirtualSeries
							.getDataPoints());

					Integer seriesColor = seriesColors[0];
					SpotlightLineFormatter fmt1 = new SpotlightLineFormatter(
							seriesColor, seriesColor);
					plot.addSeries(freeVirtualSeries, fmt1);

					seriesColor = seriesColors[2];
					SpotlightLineFormatter fmt2 = new SpotlightLineFormatter(seriesColor, seriesColor);
					plot.addSeries(usedVirtualSeries, fmt2);
					seriesColor = seriesColors[1];

					SpotlightLineFormatter fmt3 = new SpotlightLineFormatter(
							seriesColor);
					plot.addSeries(totalVirtualSeries, fmt3);
					TrendSeries alarmSeries = tsMap.get("Alarm Raised");
					// Express the alarm value relative to total virtual memory.
					if (alarmSeries != null && alarmSeries.getDataPoints().size() > 0) {
						GraphData alarmRaised = alarmSeries.getDataPoints().get(0);
						float val = alarmRaised.getValue();
						// If the first total point is 8000 and the alarm value 6000, the alarm
						// point moves to 2000.
						float newVal = totalVirtualSeries.getDataPoints().get(0).getValue() - val;
						alarmRaised.setValue(newVal);
					}
					// Later series continue from the fourth colour. If any of the three series is
					// missing, nothing is drawn here, colorIndex stays 0, and the final loop draws
					// the removed series like any other.
					colorIndex = 3;
				}
			} else if (mode == 3) {
				// Every series except the alarm point and the threshold is sorted by peak and
				// coloured from index 0; colorIndex then starts after them.
				List<TrendSeries> sortList = new ArrayList<>();
				for (TrendSeries ts : tsMap.values()) {
					if (!ts.getTitle().equalsIgnoreCase("Alarm Raised")
							&& !ts.getTitle().equalsIgnoreCase("Threshold")) {
						sortList.add(ts);
					}
				}
				sortAndAddSeries(sortList);
				colorIndex = sortList.size();
			}
		}
		// Every series gets the axis unit interval. The two special titles use the formatters
		// built above in any mode, and the contains check skips series the layouts above already
		// added, so nothing is plotted twice.
		for (TrendSeries ts : s1) {
			ts.setIntervalMs(domainAxis.getDefaulUnitTime());
			if (ts.getTitle().equals("Alarm Raised") || ts.getTitle().equals("Threshold")) {
				if (ts.getTitle().equals("Threshold")) {
					plot.addSeries(ts, threshSeries);
				} else if (ts.getTitle().equals("Alarm Raised")) {
					plot.addSeries(ts, series);
				}
			}
			else if (!plot.getSeriesSet().contains(ts)) {
				// Series already added above keep their color. seriesColors has ten entries, so no
				// more than ten colored series may reach this point.
				Integer color = seriesColors[colorIndex];
				SpotlightLineFormatter fmt = new SpotlightLineFormatter(color);
				plot.addSeries(ts, fmt);
				colorIndex++;
			}
		}
		
	}

	/**
	 * Replaces zero values with a fixed placeholder value.
	 */
	private void replaceZeroValues(InfoModel infoModel) {
		// Only exact zeros are replaced, in place on the model, before addModelSeries builds
		// series from it; renderInfoModels calls this for type-1 infos only.
		ProceduresDataModel proc = infoModel.getProceduresData();
		if (proc != null) {
			List<ChartValuesModel> charts = proc.getChartValues();
			if (charts != null) {
				for (ChartValuesModel v : charts) {
					if (v.getValues() != null) {
						for (GraphData g : v.getValues()) {
							if (g.getValue() == 0) {
								g.setValue(30f);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Fills valuesLayout with one divider_row per column, the column's display name on the left
	 * and the matching table value on the right, after an extra divider_row whose texts are left
	 * unset. Column i is paired with value i, so there must be at least as many values as columns.
	 * The layout is made visible even when there are no values.
	 */
	@SuppressLint("InflateParams")
	private void populateValueRows(ProceduresDataModel proc) {

		valuesLayout.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		List<TableValuesModel> vals = proc.getTableValues();
		if (vals == null || vals.size() <= 0) {
			return;
		}
		List<ColumnsModel> cols = proc.getColumns();

		for (int i = 0; i < cols.size(); i++) {
			if (i == 0) {
				LinearLayout space = (LinearLayout) inflater.inflate(
						R.layout.divider_row, null);
				valuesLayout.addView(space);
			}
			ColumnsModel col = cols.get(i);
			TableValuesModel v = vals.get(i);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.divider_row, null);
			TextView namet = (TextView) layout.findViewById(R.id.left_text);
			namet.setTextColor(activity.getResources().getColor(
					R.color.white_alt));
			namet.setText(col.getDisplayName());
			TextView value = (TextView) layout.findViewById(R.id.right_text);
			value.setText(v.getValue());
			value.setTextColor(activity.getResources()
					.getColor(R.color.white_alt));
			View limiter = layout.findViewById(R.id.div);
			limiter.setVisibility(View.VISIBLE);
			valuesLayout.addView(layout);
		}
	}

	/**
	 * Builds a header row of column names, then one row per entry of the first column's value
	 * list, with a divider line after each row. The last cell of every row is end-aligned. All
	 * cells share one LayoutParams with zero width and weight 1, so the columns split the width
	 * equally.
	 */
	@SuppressLint("InflateParams")
	private void populateColumnTable(ProceduresDataModel proc) {
		tableLayout.setVisibility(View.VISIBLE);
		List<TableColumnValuesModel> vals = proc.getTableColumnValues();

		if (vals == null || vals.size() <= 0) {
			return;
		}
		List<ColumnsModel> cols = proc.getColumns();

		TableRow row = new TableRow(activity);
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0,
				TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
		int padding = (int) getResources().getDimension(
				R.dimen.layout_margin_bottom);
		layoutParams.setMargins(0, padding, 0, padding);
		TableRow.LayoutParams divParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				(int) getResources().getDimension(R.dimen.divider_height), 1.0f);

		for (int k = 0; k < cols.size(); k++) {
			TextView tv = new TextView(activity);
			ColumnsModel col = cols.get(k);

			tv.setText(col.getDisplayName());
			tv.setTextColor(activity.getResources().getColor(
					R.color.table_header_text));
			tv.setLayoutParams(layoutParams);
			if (k == cols.size() - 1) {
				tv.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_END);
			}
			row.addView(tv);
		}
		tableLayout.addView(row);
		LinearLayout div = new LinearLayout(activity);
		div.setBackgroundColor(activity.getResources()
				.getColor(R.color.divider));
		div.setLayoutParams(divParams);
		tableLayout.addView(div);
		// The row count comes from the first column only, so every column's value list needs at
		// least that many entries. Cell (j, m) is the j-th value of column m, formatted by the
		// type of cols entry m.
		int rows = vals.get(0).getValue().size();
		for (int j = 0; j < rows; j++) {
			row = new TableRow(activity);
			for (int m = 0; m < vals.size(); m++) {
				TextView tv = new TextView(activity);
				TableColumnValuesModel colVal = vals.get(m);
				String text = colVal.getValue().get(j);
				tv.setText(formatCellValue(cols.get(m), text));
				tv.setTextColor(activity.getResources().getColor(
						R.color.white_alt));
				tv.setLayoutParams(layoutParams);
				if (m == vals.size() - 1) {
					tv.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_END);
				}
				row.addView(tv);
			}

			tableLayout.addView(row);
			div = new LinearLayout(activity);
			div.setBackgroundColor(activity.getResources().getColor(
					R.color.divider));
			div.setLayoutParams(divParams);
			tableLayout.addView(div);
		}
	}

	/**
	 * Exactly one of the two calls adds series: addAlarmSeries acts only in mode 1 and
	 * addStyledSeries only in the other modes.
	 */
	private void addSeriesLists(List<TrendSeries> trendSeries, int mode) {
		addAlarmSeries(trendSeries, mode);
		addStyledSeries(trendSeries, mode);
	}

	/**
	 * Splits a type-1 chart's points. Numeric points form a series titled "Alarm Raised", drawn in
	 * the severity colour, and the rest keep the column's name. A group with no points adds no
	 * series, so a chart adds zero, one or two series.
	 */
	private void splitSeriesByNumeric(ColumnsModel col, List<GraphData> ps,
			List<TrendSeries> series) {
		List<GraphData> numeric = new ArrayList<>();
		List<GraphData> nonNumeric = new ArrayList<>();
		TrendSeries ts = new TrendSeries("Alarm Raised", currentTime);
		TrendSeries ts2 = new TrendSeries(col.getDisplayName(), currentTime);
		for (GraphData p : ps) {
			if (!p.isNumeric()) {
				nonNumeric.add(p);
			} else {
				numeric.add(p);
			}
		}
		if (numeric.size() > 0) {
			ts.setDataPoints(numeric);
			series.add(ts);
		}
		if (nonNumeric.size() > 0) {
			ts2.setDataPoints(nonNumeric);
			series.add(ts2);
		}
	}

	/**
	 * Mode 1 only. The alarm-titled series gets the severity formatter, and every other series
	 * shares one fixed-colour formatter with 6 dp filled vertices. Series are added from the last
	 * in the list to the first.
	 */
	private void addAlarmSeries(List<TrendSeries> trendSeries, int mode) {

		if (mode != 1)
			return;

		Alarm alarm = ((AlarmDetailMainActivity) activity).alarm;

		Integer color = PriorityHelper.getPriorityColor(alarm.getSeverity());
		SeverityFormatter sf = new SeverityFormatter(color);
		LineAndPointFormatter series = new SeriesFormatter(
				Color.rgb(27, 188, 155));
		Paint p = series.getVertexPaint();
		p.setStrokeWidth(PixelUtils.dpToPix(6));
		p.setStyle(Paint.Style.FILL_AND_STROKE);

		for (int k = trendSeries.size() - 1; k >= 0; k--) {
			TrendSeries ts = trendSeries.get(k);
			ts.setIntervalMs(domainAxis.getDefaulUnitTime());
			plot.getLegendWidget().setVisible(true);
			if (ts.getTitle().equals("Alarm Raised")) {
				plot.addSeries(ts, sf);
			} else {
				plot.addSeries(ts, series);
			}
		}
	}

	/**
	 * Sorts in place with the highest peak first, so the largest series takes the first colour.
	 */
	private void sortAndAddSeries(List<TrendSeries> sortList) {
		Collections.sort(sortList, new Comparator<TrendSeries>() {
			@Override
			public int compare(TrendSeries lhs, TrendSeries rhs) {
				return Float.compare(rhs.getMaxValue(), lhs.getMaxValue());
			}
		});
		int count = 0;
		for (TrendSeries ts : sortList) {
			SpotlightLineFormatter series = new SpotlightLineFormatter(
					seriesColors[count], seriesColors[count]);
			plot.addSeries(ts, series);
			count++;
		}
	}

	/**
	 * Values are changed in place, and the threshold with them. A chart whose value list is null
	 * stops the whole method, leaving the rest unscaled.
	 */
	private void scaleValues(List<ChartValuesModel> charts,
			AlarmRaisedDataModel alarm, float num) {

		for (ChartValuesModel v : charts) {
			List<GraphData> base = v.getValues();
			if (base == null) {
				return;
			}
			for (GraphData p : base) {
				p.setValue(p.getValue() / num);
			}
		}
		thresholdValue = thresholdValue / num;
		if (alarm == null)
			return;
		GraphData al = alarm.getValues();
		if (al == null)
			return;
		// The alarm point is divided by the same factor, so it stays level with the data it marks.
		al.setValue(al.getValue() / num);
	}

	/**
	 * Styles the plot, sets both axes and attaches the series. The series list must be non-empty,
	 * which renderInfoModels checks. Mode 5 is drawn as mode 2 but with status labels on the range
	 * axis.
	 */
	private void renderChart(List<TrendSeries> series, int responseMode) {
		// The highest peak of any series, or 10 when that peak is exactly zero, feeds the range
		// maximum below.
		float oldrangemax = maxSeriesValue(series) == 0 ? 10f
				: maxSeriesValue(series);

		this.plot.setVisibility(View.VISIBLE);
		this.plot.getGraphWidget()
		.getRangeLabelPaint()
		.setTextSize(
				getResources().getDimension(R.dimen.chart_text_size));
		this.plot.getGraphWidget().getRangeLabelPaint()
		.setColor(Color.rgb(211, 211, 211));
		this.plot.getGraphWidget()
		.getDomainLabelPaint()
		.setTextSize(
				getResources().getDimension(R.dimen.chart_text_size));
		this.plot.getGraphWidget().getDomainLabelPaint()
		.setColor(Color.rgb(211, 211, 211));
		
		this.plot.setBackgroundColor(Color.TRANSPARENT);
		this.plot.getBorderPaint().setColor(Color.TRANSPARENT);
		this.plot.getBackgroundPaint().setColor(Color.TRANSPARENT);
		this.plot.getGraphWidget().getBackgroundPaint()
				.setColor(Color.TRANSPARENT);
		this.plot.getGraphWidget().getGridBackgroundPaint()
				.setColor(Color.TRANSPARENT);
		this.plot.getGraphWidget().setMargins(
				PixelUtils.dpToPix(6),
				PixelUtils.dpToPix(8),
				PixelUtils.dpToPix(20), 
				PixelUtils.dpToPix(30));

		// The time axis runs from timeSpan before the oldest point to currentTime, which already
		// includes timeSpan after the newest point.
		domainAxis.setMax(currentTime);
		domainAxis.setMin(minTimestamp(series) - timeSpan);

		Display display = ((Activity) activity).getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The legend spans the display width minus the divider start margin and sits at the bottom
		// right corner of the plot.
		int width = size.x;
		width -= (int) getResources().getDimension(R.dimen.divider_start_margin);

		this.plot.getLegendWidget().setSize(
				new SizeMetrics(getResources().getDimension(
						R.dimen.legend_height),
						SizeLayoutType.ABSOLUTE, width, SizeLayoutType.ABSOLUTE));
		this.plot.getLegendWidget().position(0, XLayoutStyle.ABSOLUTE_FROM_RIGHT, 0,
				YLayoutStyle.ABSOLUTE_FROM_BOTTOM, AnchorPosition.RIGHT_BOTTOM);

		updateLegendTable(series);

		this.plot.getLegendWidget().setVisible(true);
		this.plot.getLegendWidget()
				.getTextPaint()
				.setTextSize(
						getResources().getDimension(
								R.dimen.font_medium));
		this.plot.getLegendWidget().getTextPaint()
				.setColor(Color.rgb(145, 146, 149));
		// Mode 5 is mapped to 2 so its series get the styled formatters.
		addSeriesLists(series,
				responseMode == 5 ? 2
						: responseMode);

		plot.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
		plot.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);

		this.plot.setDomainStepValue(5);
		if (responseMode == 5) {
			configureRangeLabels();
		} else {
			this.plot.setRangeValueFormat(new DecimalFormat("0"));
		}
		this.plot.setRangeLowerBoundary(0, BoundaryMode.AUTO);
		this.plot.setUserRangeOrigin(0);
		this.plot.centerOnRangeOrigin(0);
		// A peak of 47 rounds to 50, which becomes 60 in modes 2 and 3 and 75 in mode 1. A peak
		// below 1 truncates to 0, rounds to 0 and is replaced by 5. Mode 5 always uses 5, one step
		// per status label.
		int rangeMax = roundUpToMultiple((int) oldrangemax);
		rangeMax = (rangeMax - 0.001f) < 1f ? 5 : rangeMax;
		if (responseMode == 5) {
			rangeMax = 5;
		} else if (responseMode == 1) {
			rangeMax = (int) (rangeMax * 1.5);
		} else {
			rangeMax = (int) (rangeMax * 1.2);
		}
		float min = minSeriesValue(series);
		// A negative minimum lowers the bottom bound to one below it, rounded: -3.4 gives -4.
		// Otherwise the range starts at zero, and mode 5 always starts at zero.
		if (min < -0.0001 && responseMode != 5) {
			this.plot.setRangeBoundaries(Math.round(min - 1), rangeMax,
					BoundaryMode.FIXED);
		} else {
			this.plot
					.setRangeBoundaries(0f, rangeMax, BoundaryMode.FIXED);
		}
		// Five equal steps, so a maximum of 60 gives ticks every 12.
		this.plot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, rangeMax / 5d);
		this.plot.getRangeLabelWidget().pack();
		this.plot.setDomainBoundaries(-12, 0, BoundaryMode.FIXED);
		
		this.plot.setPadding(0, 0, 0, 0);
		this.plot.setPlotMargins(0, 0, 0, 0);
		this.plot.setBorderStyle(Plot.BorderStyle.SQUARE, null, null);
		this.plot.getDomainLabelWidget().pack();
		this.plot.setTitle("");
		// The unit label is the one rescaleAndGetUnit chose; mode 5 shows none.
		this.plot.setRangeLabel(responseMode == 5 ? "" : rangeUnit);
		this.plot
				.setDomainValueFormat(domainAxis);
		this.plot.redraw();
	}

	/**
	 * Makes the info area visible if the list has any entry, then shows each type-4 info's name
	 * and table. With several type-4 infos, all their tables go into the same layout and the last
	 * name is shown.
	 */
	private void populateSecondaryInfo(List<InfoModel> infos) {
		for (InfoModel info : infos) {
			infoContainer.setVisibility(View.VISIBLE);
			if (info.getType() == 4) {
				secondarySummaryView.setText(info.getDisplayName());
				ProceduresDataModel proc = info.getProceduresData();
				if (proc != null) {
					populateColumnTable(proc);
				}
			}
		}
	}

	/**
	 * Picks the first non-empty short unit among the charts, then divides every value by a fixed
	 * factor when computeRangeMax exceeds that unit's limit. For example, MB data peaking at 900
	 * gives 1000 from computeRangeMax, which stays within 1024; peaking at 1100 it gives 5000, so
	 * values are divided by 1024 and labelled GB.
	 */
	private String rescaleAndGetUnit(List<ChartValuesModel> charts,
			AlarmRaisedDataModel alarm) {
		// Takes the unit of the first chart whose name maps to a non-empty short unit. When none
		// does, unit ends up empty and the final branch applies.
		String unit = "";
		for (ChartValuesModel v : charts) {
			unit = MetaDataMapCacheModel.getInstance().getShortUnitByName(
					v.getName());
			if (!unit.equals("")) {
				break;
			}
		}
		// The limits are tested against computeRangeMax, which includes the threshold and rounds
		// up to a half or whole power of ten, not against the raw peak. With a lower threshold,
		// seconds data peaking at 1000 already gives 5000, above 3600, and switches to minutes.
		float oldmax = computeRangeMax(charts);
		if (unit.equalsIgnoreCase("MB")) {
			if (oldmax > 1024f) {
				scaleValues(charts, alarm, 1024f);
				unit = "GB";
			}
		} else if (unit.equalsIgnoreCase("KB")) {
			if (oldmax > 1024f) {
				scaleValues(charts, alarm, 1024f);
				unit = "MB";
			}
		} else if (unit.equalsIgnoreCase("KB/s")) {
			if (oldmax > 1024f) {
				scaleValues(charts, alarm, 1024f);
				unit = "MB/s";
			}
		} else if (unit.equalsIgnoreCase("sec")) {
			if (oldmax > 3600f) {
				scaleValues(charts, alarm, 60f);
				unit = "min";
			}
		} else if (unit.equalsIgnoreCase("ms")) {
			if (oldmax > 10000f) {
				scaleValues(charts, alarm, 1000f);
				unit = "sec";
			}
		} else if (unit.equalsIgnoreCase("ms/s")) {
			if (oldmax > 10000f) {
				scaleValues(charts, alarm, 1000f);
				unit = "sec/s";
			}
		} else if (unit.equalsIgnoreCase("bytes/s")) {
			if (oldmax > 1024f) {
				scaleValues(charts, alarm, 1024f);
				unit = "KB/s";
			}
		} else if (unit.equalsIgnoreCase("MB/s")) {
			if (oldmax > 1024f) {
				scaleValues(charts, alarm, 1024f);
				unit = "GB/s";
			}
		} else if (unit.equalsIgnoreCase("bytes")) {
			if (oldmax > 1024f) {
				scaleValues(charts, alarm, 1024f);
				unit = "KB";
			}
		} else {
			// Units without a rule, including an empty one, are divided by 1000 above 10000 and
			// labelled "*1000".
			if (oldmax > 10000f) {
				scaleValues(charts, alarm, 1000f);
				unit = "*1000";
			}
		}
		return unit;
	}

	/**
	 * Measures every series title at the legend font size. If the widest is over defaultDimension
	 * / 2.6 pixels, the legend uses one column instead of two, with three rows either way.
	 */
	private void updateLegendTable(List<TrendSeries> series) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(getResources().getDimension(R.dimen.font_medium));
		int max = 0;
		for (TrendSeries f : series) {
			String n = f.getTitle();
			int width = (int) p.measureText(n);
			if (width > max) {
				max = width;
			}
		}
		if (max > (SpotlightExpressApplication.getInstance().defaultDimension / 2.6)) {
			plot.getLegendWidget().setTableModel(new DynamicTableModel(1, 3));
		} else {
			plot.getLegendWidget().setTableModel(new DynamicTableModel(2, 3));
		}
	}

	/**
	 * Builds trend series from the chart values of the given info model.
	 */
	private void addModelSeries(InfoModel info, List<TrendSeries> s1) {
		ProceduresDataModel proc = info.getProceduresData();
		if (proc == null)
			return;

		List<ChartValuesModel> charts = proc.getChartValues();
		List<ColumnsModel> cols = proc.getColumns();
		if (charts == null || cols == null)
			return;

		// Sets the chart title.
		primaryTitleView.setText(info.getDisplayName());
		// Must run before any series is built, since each new TrendSeries takes currentTime, which
		// becomes the newest point plus the padding.
		updateLatestTimestamp(charts);
		timeSpan = 60000L;
		if (info.getType() == 1) {
			timeSpan = 172800000L;
		}
		currentTime += timeSpan;
		int seriesCount = 0;
		// Type 5 holds status codes, so its values are not rescaled and rangeUnit keeps any
		// earlier value.
		if (info.getType() != 5) {
			rangeUnit = rescaleAndGetUnit(charts, info.getAlarmRaisedData());
		}
		// Chart k is named by column k, so cols needs at least as many entries as charts. Type 1
		// may add up to two series per chart; other types add one each.
		for (int k = 0; k < charts.size(); k++) {
			ChartValuesModel v = charts.get(k);
			ColumnsModel col = cols.get(k);
			List<GraphData> ps = v.getValues();
			if (info.getType() == 1) {
				splitSeriesByNumeric(col, ps, s1);
			} else {
				TrendSeries ts = new TrendSeries(col.getDisplayName(),
						currentTime);
				ts.setDataPoints(ps);
				s1.add(ts);
				seriesCount++;
			}

		}

		if (seriesCount > 1) {
			virtualMemoryMode = false;
		}

		// Set from the alarm name and columns, then forced on for type 3 so that mode 3 always
		// sorts its series.
		virtualMemoryMode = isVirtualMemoryAlarm(cols);
		if (info.getType() == 3) {
			virtualMemoryMode = true;
		}
		if (info.getType() != 5) {
			addAlarmRaisedSeries(info, s1); // Marks the point where the alarm was raised.
		}
		// The threshold line is a two-point series at the threshold value, which may have been
		// rescaled. It runs from the oldest timestamp among all series built so far to
		// currentTime.
		if (info.getThresholdVisible()) {
			TrendSeries ts = new TrendSeries("Threshold", currentTime);
			List<GraphData> ps = new ArrayList<>();
			GraphData p = new GraphData();
			p.setTimestamp(minTimestamp(s1));
			p.setValue(thresholdValue);
			ps.add(p);
			p = new GraphData();
			p.setTimestamp(currentTime);
			p.setValue(thresholdValue);
			ps.add(p);
			ts.setDataPoints(ps);
			s1.add(ts);
		}

	}


	/**
	 * Datetime columns are shown in local time. The LastRunDuration column is parsed as a whole
	 * number of seconds and turned into milliseconds for formatDuration. Other values pass through
	 * unchanged.
	 */
	private String formatCellValue(ColumnsModel model, String value) {
		if ("Datetime".equals(model.getValueType())) {
			return DateUtil.toLocalTime(value);
		}

		if ("LastRunDuration".equals(model.getName())) {
			return DateUtil.formatDuration(1000 * Long.parseLong(value));
		}

		return value;
	}

	/**
	 * The threshold plus 10% is used only when no data point is higher. With threshold 80 and data
	 * max 120, falsemax is 120, order is 1000 and inc is 500, so 500 is returned. Callers compare
	 * this result against the unit limits in rescaleAndGetUnit.
	 */
	private int computeRangeMax(List<ChartValuesModel> charts) {
		AlarmDetailMainActivity alarmActivity = (AlarmDetailMainActivity) activity;
		Alarm a = alarmActivity.alarm;
		// use 10% higher than threshold as strawman
		float falsemax = a.getThresholdMinValue() * 1.1f;
		// but do not actually use strawman if above-threshold number
		float givenmax = findMaxValue(charts);
		falsemax = Math.max(falsemax, givenmax);
		double order = powerOfTenAbove(falsemax);
		double inc = order / 2;
		// When half the power of ten is above the peak it gives the tighter bound; otherwise the
		// full power is used. For 600, order is 1000 and inc 500 is not above 600, so 1000 is
		// returned.
		if (Math.round(inc) > falsemax) {
			return (int) Math.round(inc);
		} else {
			return (int) order;
		}
	}

	/**
	 * Starts from the first series' peak, so all-negative data gives a negative result.
	 * Float.MIN_VALUE is the smallest positive float and is returned only for an empty list.
	 */
	private float maxSeriesValue(List<TrendSeries> s1) {
		float max = Float.MIN_VALUE;
		if (s1.size() > 0) {
			max = s1.get(0).getMaxValue();
		}
		for (TrendSeries v1 : s1) {
			if (v1.getMaxValue() > max) {
				max = v1.getMaxValue();
			}
		}

		return max;
	}

	/**
	 * Earliest timestamp among all series; Long.MAX_VALUE for an empty list.
	 */
	private long minTimestamp(List<TrendSeries> s1) {
		long min = Long.MAX_VALUE;
		for (TrendSeries v1 : s1) {
			if (v1.getMinTimestamp() < min) {
				min = v1.getMinTimestamp();
			}
		}
		return min;
	}

	/**
	 * Lowest value across all series; Float.MAX_VALUE for an empty list.
	 */
	private float minSeriesValue(List<TrendSeries> s1) {
		float min = Float.MAX_VALUE;
		if (s1.size() > 0) {
			min = s1.get(0).getMinValue();
		}
		for (TrendSeries v1 : s1) {
			if (v1.getMinValue() < min) {
				min = v1.getMinValue();
			}
		}

		return min;
	}

	/**
	 * True only when the host's alarm is named windows$virtmem and at least one column is one of
	 * the three virtual-memory columns, compared ignoring case. A null alarm gives false.
	 */
	private boolean isVirtualMemoryAlarm(List<ColumnsModel> cols) {
		Alarm a = ((AlarmDetailMainActivity) activity).alarm;
		if (a != null
				&& a.getAlarmName().equals("windows$virtmem")) {
			for (ColumnsModel col : cols) {
				if (col.getName().equalsIgnoreCase("FreeVirtualMB")
						|| col.getName().equalsIgnoreCase("TotalVirtualMB")
						|| col.getName().equalsIgnoreCase("UsedVirtualMB")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Null or empty text leaves the container as the layout set it. Otherwise the text is shown
	 * with a dark background and grey sans-serif text injected into the head, and the view takes
	 * focus.
	 */
	public void showDetailMarkdown(String n) {
		if (n == null || n.equals(""))
			return;

		String cssBody = "<style>body{background: #2c2c2c;color:#afafaf;"
				+ "font-family:Helvetica,sans-serif;}</style>";
		detailContainer.setVisibility(View.VISIBLE);
		markdownView.loadMarkdownWithHead(n, cssBody);
		markdownView.requestFocus();
	}

	/**
	 * Builds one list of series across all infos, so several chart infos share one chart. The last
	 * chart info decides responseMode; types 1, 2 and 3 also set the time-axis range type, and
	 * type 5 leaves it unchanged. Type 1 hides the range labels by making them transparent and
	 * replaces exact zeros first. Types 0 and 4 are skipped here, and the chart is drawn only when
	 * some series was built.
	 */
	public void renderInfoModels(List<InfoModel> ims) {
		domainAxis = new TimeAxisFormatter();
		List<TrendSeries> s1 = new ArrayList<>();
		int responseMode = 2;
		for (InfoModel im : ims) {
			if (im.getType() == 2
					|| im.getType() == 3) {
				responseMode = im.getType();
				domainAxis
						.setDomainType(TimeAxisFormatter.RangeType.LONG_RANGE);
				addModelSeries(im, s1);
			} else if (im.getType() == 1) {
				this.plot.getGraphWidget().getRangeLabelPaint()
						.setColor(Color.TRANSPARENT);
				domainAxis
						.setDomainType(TimeAxisFormatter.RangeType.SHORT_RANGE);
				replaceZeroValues(im);
				addModelSeries(im, s1);
				responseMode = 1;
			} else if (im.getType() == 5) {
				addModelSeries(im, s1);
				responseMode = 5;
			}
		}

		if (s1.size() > 0) {
			renderChart(s1, responseMode);
		}

	}

	/**
	 * Binds every view first, since later steps use them. activity must be set before anything
	 * casts it, and thresholdValue must be read before renderInfoModels, which may rescale it. The
	 * host must be an AlarmDetailMainActivity with a non-null alarm; without details, no info or
	 * chart is populated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.alarm_chart_layout, container,
				false);
		activity = getActivity();
		markdownView = (MarkdownView) v
				.findViewById(R.id.alarm_detail_markdown);
		detailContainer = v.findViewById(R.id.alarm_detail_markdown_wrapper);
		plot = (XYPlot) v.findViewById(R.id.values_chart);
		infoContainer = v.findViewById(R.id.additional_info);
		valuesLayout = (LinearLayout) v.findViewById(R.id.alarm_values);
		tableLayout = (TableLayout) v.findViewById(R.id.secondary_table);
		headerView = (TextView) v.findViewById(R.id.secondary_info_header);
		primaryTitleView = (TextView) v
				.findViewById(R.id.primary_info_header);
		secondarySummaryView = (TextView) v
				.findViewById(R.id.secondary_info_summary);
		Bundle args = getArguments();
		if (args != null) {
			String detail = args.getString("Detail", "");
			showDetailMarkdown(detail);
		}
		AlarmDetailMainActivity aa = (AlarmDetailMainActivity) activity;
		thresholdValue = aa.alarm.getThresholdMinValue();
		if (((AlarmDetailMainActivity) activity).details != null) {
			populateHeaderInfo(((AlarmDetailMainActivity) activity).details
					.getAdditionalInformationList());
			populateSecondaryInfo(((AlarmDetailMainActivity) activity).details
					.getAdditionalInformationList());
			renderInfoModels(((AlarmDetailMainActivity) activity).details
					.getAdditionalInformationList());
		}
		return v;
	}

	/**
	 * Makes the info area visible if the list has any entry, then shows each type-0 info's name
	 * and its name/value rows.
	 */
	public void populateHeaderInfo(List<InfoModel> infos) {
		for (InfoModel info : infos) {
			infoContainer.setVisibility(View.VISIBLE);
			if (info.getType() == 0) {
				headerView.setText(info.getDisplayName());
				ProceduresDataModel proc = info.getProceduresData();
				if (proc != null) {
					populateValueRows(proc);
				}
			}
		}
	}

}
