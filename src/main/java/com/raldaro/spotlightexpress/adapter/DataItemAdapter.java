/*
 * Flattens a list of servers into one ListView list: each server row, followed by its metric items
 * sorted by score when that server is active, shown with five row layouts chosen by each item's
 * rank. A caller fills serverItems and calls rebuildItems, which rewrites displayItems, copies
 * each server's active flag into its visible flag and refreshes the list. getView reuses a
 * recycled view only when its holder type matches the item's rank. bindRow then casts the item and
 * the holder by rank and calls one bind method per kind: server row, alarm row, severity percent
 * row, graph row or progress value row.
 */
package com.raldaro.spotlightexpress.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.fragment.model.listitems.AlarmItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.BaseItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.fragment.model.listitems.SeverityItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ValueItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ViewItem;
import com.raldaro.spotlightexpress.fragment.model.ViewData;
import com.raldaro.spotlightexpress.usage.UsageTracker;
import com.raldaro.spotlightexpress.util.DataArrayUtil;
import com.raldaro.spotlightexpress.util.ListSorter;
import com.raldaro.spotlightexpress.util.PriorityHelper;
import com.raldaro.spotlightexpress.util.RoundingUtil;
import com.raldaro.spotlightexpress.widget.GraphView;
import com.raldaro.spotlightexpress.widget.ProgressBarView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class DataItemAdapter extends BaseAdapter{
    private Context context = null;
    /**
     * The constructor replaces this empty list with the caller's list, so rebuildItems clears and
     * refills that caller's list in place.
     */
    private List<BaseItem> displayItems = new LinkedList<BaseItem>();
    private LayoutInflater inflater;
    /**
     * Public so callers can fill it before calling rebuildItems, which reads it in order and only
     * changes the visible flag of each server.
     */
    public List<ServerDetailModel> serverItems = new LinkedList<ServerDetailModel>();
    /**
     * Singleton tracker; bindExpandableRow ends a feature session on it for each styled server row
     * it binds.
     */
    private UsageTracker usageTracker = UsageTracker.getInstance();

    /**
     * Copies active into visible for every server, so inactive servers end up not visible;
     * bindExpandableRow hides the container of visible rows.
     */
    private void syncExpandedState() {
        ServerDetailModel serverDetailModel;
        for(int j = 0; j < serverItems.size(); j++){
            serverDetailModel = serverItems.get(j);
            if(serverDetailModel.isActive()){
                serverDetailModel.setVisible(true);
            }else{
                serverDetailModel.setVisible(false);
            }
        }
    }

    /**
     * Copies the collection (a server's item map values) into a new ArrayList and sorts that copy
     * ascending with sortByScore, so the map itself is not reordered.
     */
    private List sortedCopy(Collection collection) {
        List list = new ArrayList();
        list.addAll(collection);
        ListSorter listSorter = new ListSorter();
        listSorter.sortByScore(list, "asc");

        return list;
    }

    /**
     * Clears displayItems and adds each server, followed by its sorted items only if it is active.
     * Example: server A is active with two items and server B is inactive, which gives A, A's two
     * items, then B. The sync pass runs only when at least one server was active, and
     * notifyDataSetChanged makes the list redraw with the new rows.
     */
    public void rebuildItems() {
        boolean syncFlag = false;
        ServerDetailModel mServerDetailModel;
        displayItems.clear();
        //loop for serverItems
        for(int i = 0; i < serverItems.size(); i++) {
            mServerDetailModel = serverItems.get(i);
            displayItems.add(mServerDetailModel);//add itemform servers
            if(mServerDetailModel.isActive()){//if expand, add the metric info from collection
                mServerDetailModel.setVisible(true);
                List itemList = sortedCopy(mServerDetailModel.getItems().values());
                displayItems.addAll(itemList);
                syncFlag = true;
            }
        }
        if(syncFlag){
            syncExpandedState();
        }
        notifyDataSetChanged();//refresh serverlist
    }

    /**
     * Keeps a reference to the given list rather than a copy; the inflater built from the context
     * inflates every row layout.
     */
    public DataItemAdapter(final Context context,
                                final List<BaseItem> items
    ) {
        this.context = context;
        displayItems = items;
        inflater = LayoutInflater.from(this.context);
    }

    public int getCount() {
        return displayItems.size();
    }

    public Object getItem(int i) {
        return displayItems.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Row types come from item ranks, which must stay below this count; the ranks used here, 1 to
     * 5, fit.
     */
    @Override
    public int getViewTypeCount() {
        return 7;
    }

    /**
     * The rank doubles as the view type, so the list offers getView only recycled views of the
     * same rank.
     */
    @Override
    public int getItemViewType(final int position) {
        BaseItem item = displayItems.get(position);
        return item.getRank();
    }

    /**
     * ViewHolder for the alarms
     */
    public class SubtitleHolder {
        public TextView titleText;
        public TextView value;
        public TextView subtitleText;
        public View background;
    }


    /**
     * ViewHolder for the value items
     */
    public class ProgressHolder {
        public TextView label;
        public ProgressBarView progressBar;
    }

    /**
     * Holder for rank 1 server rows; background carries the expand arrow and container is shown or
     * hidden from the visible flag.
     */
    public class RowHolder {
        public View container;
        public ImageView iconView;
        public TextView subtitleText;
        public View background;
        public TextView titleText;
        public TextView detailText;
    }

    /**
     * Holder for rank 3 severity rows: an icon that PriorityHelper colours and animates, and the
     * percent label.
     */
    public class ImageHolder {
        public ImageView icon;
        public TextView percentText;
    }

    /**
     * Holder for rank 4 rows bound by bindGraph: the series goes to graph, the current time to
     * timeText and the rounded value with its unit to valueText.
     */
    public class GraphHolder {
        public TextView titleText;
        public TextView subtitleText;
        public GraphView graph;
        public TextView timeText;
        public TextView valueText;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseItem headerItem = displayItems.get(position);
        final int rank = headerItem.getRank();  //type
        // Handle layout changes between items
        if (convertView != null) {
            // Maps the recycled view's holder class back to the rank that built it. A mismatch, or
            // a tag of no known holder (type stays -1), drops the view so a fresh layout is
            // inflated; for example, a recycled ImageHolder view (3) offered for an alarm item
            // (rank 2) is discarded.
            int type = -1;
            if (convertView.getTag() instanceof RowHolder) type = 1;//server
            else if (convertView.getTag() instanceof SubtitleHolder) type = 2;//alarm
            else if (convertView.getTag() instanceof ImageHolder) type = 3;//severity
            else if (convertView.getTag() instanceof GraphHolder) type = 4;//view
            else if (convertView.getTag() instanceof ProgressHolder) type = 5;//value

            if (type != rank) {
                convertView = null;
            }
        }

        // If the view is empty, inflate it
        View view;
        if (convertView == null) {
            view = null;

            // The holder is stored as the tag so bindRow can reach the child views and the type
            // check above can recognise the view later.
            if (rank == 1) {
                //server item
                view = inflater.inflate(R.layout.adapter_expandable, null);
                final RowHolder holder = new RowHolder();
                holder.container = view.findViewById(R.id.container);
                holder.subtitleText = (TextView)view.findViewById(R.id.textview_item_subtitle_value);
                holder.background = view.findViewById(R.id.background);
                holder.iconView = (ImageView) view.findViewById(R.id.icon);
                holder.titleText = (TextView) view.findViewById(R.id.textview_item_title_value);
                holder.detailText = (TextView) view.findViewById(R.id.textview_item_value_value);
                view.setTag(holder);
            } else if (rank == 2) {
                //alarmItem item
                view = inflater.inflate(R.layout.adapter_graph, null);
                final SubtitleHolder holder = new SubtitleHolder();
                holder.titleText = (TextView) view.findViewById(R.id.textview_item_title_value);
                holder.value = (TextView) view.findViewById(R.id.textview_item_value_value);
                holder.subtitleText = (TextView) view.findViewById(R.id.textview_item_subtitle_value);
                holder.background = view.findViewById(R.id.background);
                view.setTag(holder);
            } else if (rank == 3) {
                //serverityItem item
                view = inflater.inflate(R.layout.adapter_generic, null);
                final ImageHolder holder = new ImageHolder();
                holder.icon = (ImageView) view.findViewById(R.id.imageview_icon);
                holder.percentText = (TextView) view.findViewById(R.id.textview_item_percent_value);
                view.setTag(holder);
            } else if (rank == 4) {
                //view item
                view = inflater.inflate(R.layout.adapter_generic_chart, null);
                final GraphHolder holder = new GraphHolder();
                holder.titleText = (TextView) view.findViewById(R.id.textview_item_title_value);
                holder.subtitleText = (TextView) view.findViewById(R.id.textview_chart_subtitle_value);
                holder.graph = (GraphView) view.findViewById(R.id.graphview_graph);
                holder.timeText = (TextView) view.findViewById(R.id.textview_timestamp_value);
                holder.valueText = (TextView) view.findViewById(R.id.textview_chart_value_value);
                view.setTag(holder);
            } else if (rank == 5) {
                //value item
                view = inflater.inflate(R.layout.adapter_generic_progress, null);
                final ProgressHolder holder = new ProgressHolder();
                holder.label = (TextView) view.findViewById(R.id.textview_item_title_value);
                holder.progressBar = (ProgressBarView) view.findViewById(R.id.progressview_progress);
                view.setTag(holder);
            }
        } else {
            view = convertView;
        }

        // Bind the data to the view
        bindRow(headerItem, view);

        return view;
    }

    /**
     * Rank and holder type must agree for these casts; getView ensures this by only reusing views
     * whose holder matches the rank. Ranks other than 1 to 5 bind nothing.
     */
    private void bindRow(BaseItem item, View view) {
        int rank = item.getRank();
        if (rank == 1) {
            ServerDetailModel row = (ServerDetailModel) item;
            bindExpandableRow(row, (RowHolder) view.getTag());
        } else if (rank == 2) {
            AlarmItem row = (AlarmItem) item;
            bindTextRow(row, (SubtitleHolder) view.getTag());
        } else if (rank == 3) {
            SeverityItem row = (SeverityItem) item;
            bindPercentRow(row, (ImageHolder) view.getTag());
        } else if (rank == 4) {
            ViewItem row = (ViewItem) item;
            bindGraphRow(row, (GraphHolder) view.getTag());
        } else if (rank == 5) {
            ValueItem row = (ValueItem) item;
            bindValueRow(row, (ProgressHolder) view.getTag());
        }
    }

    /**
     * The tooltip line is collapsed with GONE when there is no tooltip, so a recycled row does not
     * keep an old one. The background colour comes from the alarm count.
     */
    private void bindTextRow(AlarmItem row, SubtitleHolder holder) {
        holder.titleText.setText(row.getKey());
        holder.value.setText(row.getName());
        if (row.getTooltip() != null) {
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setText(row.getTooltip());
        } else {
            holder.subtitleText.setVisibility(View.GONE);
        }
        PriorityHelper.setPriorityBackground(row.getCount(), holder.background);
    }

    /**
     * Acts only when the name is non-null. The name is a percent string, parsed as an int for the
     * indicator animation and shown with a percent sign, so 42 animates to 42 and shows 42%. A
     * non-numeric name makes parseInt throw NumberFormatException.
     */
    @SuppressLint("All")
    private void bindPercentRow(SeverityItem row, ImageHolder holder) {
        String percent = row.getName();
        if (percent != null) {
            PriorityHelper.setPriorityIcon(context, row.getCount(), holder.icon);
            PriorityHelper.animateIndicator(context, holder.icon, Integer.parseInt(percent));
            holder.percentText.setText(row.getName() + "%");
        }
    }

    /**
     * The item's count is passed to bindGraph as the graph's label argument.
     */
    private void bindGraphRow(ViewItem row, GraphHolder holder) {
        holder.titleText.setText(row.getKey());
        holder.subtitleText.setText(row.getLabel());
        bindGraph(row.getData(), row.getCount(), holder.valueText, holder.timeText, holder.graph);
    }

    /**
     * The icon comes from getIconResId as a drawable resource id. Severity styling applies only
     * when the highest severity is non-zero and the detail text is non-empty; getDetail must not
     * be null here. Otherwise the row keeps the layout's plain icon and white detail text, also
     * when its view was recycled from a styled row.
     */
    private void bindExpandableRow(ServerDetailModel row, RowHolder holder) {
        holder.titleText.setText(row.getKey());
        holder.subtitleText.setText(row.getSubtitle());
        holder.iconView.setImageResource(row.getIconResId());
        holder.detailText.setText(row.getDetail());
        holder.iconView.setBackgroundResource(0);
        holder.detailText.setTextColor(Color.WHITE);
        if (row.getHighestSeverity() != 0) {
            //server has some alarms
            if (!row.getDetail().equals("")) {
                //system
                if (row.getKey().equals("SYSTEM")) {
                    // Only the row keyed SYSTEM has its detail text set from the status severity.
                    PriorityHelper.setPriorityText(row.getStatusSeverity(), holder.detailText);
                }
                // The icon background follows the highest severity, while the detail text colour
                // follows the status severity and replaces the white set above.
                PriorityHelper.setPriorityBackground(row.getHighestSeverity(), holder.iconView);
                PriorityHelper.setPriorityTextColor(row.getStatusSeverity(), holder.detailText);
                // Runs on every bind of a styled row, so the session for this uuid and key is
                // ended again each time the row is redrawn.
                this.usageTracker.endFeatureSession(row.getUuid(),
                        row.getKey());
            }
        }

        //set the ": >" icon
        if (row.isActive()) {
            // Active (expanded) servers get the down arrow, collapsed ones the plain arrow.
            holder.background.setBackgroundResource(R.drawable.icon_arrow_down);
        } else {
            holder.background.setBackgroundResource(R.drawable.icon_arrow);
        }

        //hide the expand hierarchy
        if (row.isVisible()) {
            // Because syncExpandedState copies active into visible, expanded servers have their
            // container hidden after rebuildItems.
            holder.container.setVisibility(View.GONE);
        } else {
            holder.container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The fill colour and highlight flag are reset first because the bar may be recycled from
     * another row. The value is then set by type: a plain float or int, a percentage with a
     * colour, or a value with units plus a second value. INT_UNIT uses floatUnit as the unit of
     * the int value, and any other type shows 0.
     */
    private void bindValueRow(ValueItem row, ProgressHolder holder) {
        holder.label.setText(row.getKey());
        holder.progressBar.refreshFillColor();
        holder.progressBar.setVM(row.isHighlighted());
        switch (row.type) {
            case FLOAT: {
                holder.progressBar.setValue(row.floatValue);
                break;
            }

            case FLOAT_UNIT_COLOR: {
                holder.progressBar.setValueWithUnitsAndColor(
                        row.floatValue, row.floatUnit, row.secondValue, row.secondUnit, row.color);
                break;
            }

            case FLOAT_UNIT: {
                holder.progressBar.setValueWithUnits(
                        row.floatValue, row.floatUnit, row.secondValue, row.secondUnit);
                break;
            }

            case INT: {
                holder.progressBar.setValue(row.intValue);
                break;
            }

            case INT_COLOR: {
                holder.progressBar.setPercentage(row.intValue, row.color);
                break;
            }

            case FLOAT_COLOR: {
                holder.progressBar.setPercentage(row.floatValue, row.color);
                break;
            }

            case INT_UNIT: {
                holder.progressBar.setValueWithUnits(
                        row.intValue, row.floatUnit, row.secondValue, row.secondUnit);
                break;
            }

            default:
                holder.progressBar.setValue(0.0F);
        }
    }

    /**
     * Bind the graph view
     *
     * @param data  The data to display in the graph
     * @param label The label of the graph
     * @param value Value to show in the header
     */
    protected void bindGraph(ViewData data, int label, TextView value, TextView time, GraphView view) {
        // Draws only for non-null data that has at least one point. The current value string is
        // parsed as a float, so a non-numeric value throws, then rounded through RoundingUtil with
        // 1 as its first argument and followed by the unit. The series is scaled between the
        // data's min and max.
        if (data != null && data.getDataArray().length > 0) {
            value.setText(RoundingUtil.roundFloat(1, Float.parseFloat(data.getCurValue())) + data.getUnit());
            view.setData(DataArrayUtil.toGraphData(data.getDataArray()), label, data.getMinValue(), data.getMaxValue());
            time.setText(String.valueOf(data.getCurTime()));
        } else {
            // Missing or empty data clears the value, draws no series with label 1 over a 0 to 30
            // range and shows time 0, so a recycled row drops the previous graph.
            value.setText("");
            view.setData(null, 1, 0.0F, 30.0F);
            time.setText("0");
        }
    }
}
