/*
 * Builds and draws a grouped navigation list of servers from a map of group name to
 * NavigationGroup. setGroups and filterGroups rebuild the backing listAdapter: each group adds a
 * header item and its servers sorted by display name, limited by the group's display status and
 * ended by |more or |less marker rows, then everything is sorted by sort id. getView shows one of
 * three sections of the same row layout: the group header, a server row with a severity icon, or a
 * more/less button. configureHeader fills the pinned header with the group title, server count and
 * per-severity count badges, and setContext must store a NavigationActivity before onHeaderAction
 * runs.
 */
package com.raldaro.spotlightexpress.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.NavigationActivity;
import com.raldaro.spotlightexpress.activity.model.GroupItemViewHolder;
import com.raldaro.spotlightexpress.activity.model.GroupViewHolder;
import com.raldaro.spotlightexpress.activity.model.MenuSectionHeader;
import com.raldaro.spotlightexpress.activity.model.NavigationGroup;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.SectionListItem;
import com.raldaro.spotlightexpress.model.Server;
import com.raldaro.spotlightexpress.util.ListSorter;
import com.raldaro.spotlightexpress.util.ProductNames;
import com.raldaro.spotlightexpress.util.ThemeResources;
import com.raldaro.spotlightexpress.widget.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavigationAdapter extends SectionedListAdapter {
    /**
     * Null until setGroups is called; configureHeader and the header rows in getView look groups
     * up here by section title.
     */
    private HashMap<String, NavigationGroup> groups = null;
    /**
     * Set only by setContext; onHeaderAction casts it to NavigationActivity.
     */
    private Context context;

    public NavigationAdapter(final LayoutInflater inflater, final SectionListAdapter listAdapter) {
        super(inflater, listAdapter);

    }

    /**
     * 组装分组成员list
     */
    private void addServerItems(List<SectionListItem> display, NavigationGroup groupModel){
        // Sorts the group's own serverList in place, ascending by display name, so the model's
        // list order changes too.
        List<Server> serverList = groupModel.serverList;
        ListSorter mSorter = new ListSorter();
        mSorter.sortByFields(serverList, "getDisplayName", null, "asc");

        // In LESS or NO_MORE every server gets a row. In any other status only the first five do;
        // on reaching the sixth, a |more row is added with the number of hidden servers in its id
        // slot and the loop stops. Example: 8 servers give 5 rows and |more carrying 3, while
        // exactly 5 servers give 5 rows and no |more.
        int count = 0;
        for(int i = 0; i < serverList.size(); i++){
            count++;
            Server server = serverList.get(i);
            String connectionTypeString = server.getConnectionTypeString();
            if(groupModel.disPlayStatus == NavigationGroup.DisplayStatus.LESS ||
                    groupModel.disPlayStatus == NavigationGroup.DisplayStatus.NO_MORE){
                //LESS: 把分组内的监控对象全部显示出来，并且在底部添加收起按钮
                display.add(new SectionListItem(server.displayName, new MenuSectionHeader(groupModel.groupName), server.getId(), connectionTypeString));
            }else{
                //导航一个分组只展示5行展开的节点，在最后一行显示展开（more）的监控对象数量，特殊处理
                if(count <= 5){
                    display.add(new SectionListItem(server.displayName, new MenuSectionHeader(groupModel.groupName), server.getId(), connectionTypeString));

                }
                if(count == 6){
                    int moreNums = groupModel.serverList.size() - 5;
                    display.add(new SectionListItem("|more", new MenuSectionHeader(groupModel.groupName), String.valueOf(moreNums), connectionTypeString));
                    break;
                }
            }
        }
        // Only LESS adds a trailing |less row; NO_MORE lists every server without a button.
        if(groupModel.disPlayStatus == NavigationGroup.DisplayStatus.LESS){
            display.add(new SectionListItem("|less", new MenuSectionHeader(groupModel.groupName), "0", ""));
        }

    }

    /**
     * Clears listAdapter, then for each group adds a header item with empty text and id, toggles
     * the display status of the group whose name equals selectedTitle, and adds its server rows.
     * HashMap iteration order is not fixed, so the getSortId sort sets the final order before the
     * items reach listAdapter and the list is refreshed.
     */
    private void rebuildList(String selectedTitle) {
        listAdapter.clear();
        List<SectionListItem> temp = new ArrayList<SectionListItem>();
        for(String name : groups.keySet()) {
            temp.add(new SectionListItem("", new MenuSectionHeader(name), "", ""));
            NavigationGroup groupModel = groups.get(name);
            if(groupModel.groupName.equals(selectedTitle)){//get clicked group
                toggleDisplayStatus(groupModel);
                addServerItems(temp, groupModel);
            }else{//other items
                addServerItems(temp, groupModel);
            }
        }
        ListSorter mSorter = new ListSorter();
        mSorter.sortByFields(temp, "getSortId", null, "asc");
        addAllItems(temp);
        notifyDataSetChanged();
    }

    private void addAllItems(List<SectionListItem> items){
        listAdapter.addAll(items);
    }

    /**
     * Returns true for All in any letter case, otherwise whatever ProductNames.isUnknownProduct
     * returns; getView passes the section title here and shows the connection type subtitle only
     * on true.
     */
    private boolean isValidFilter(String connectionTypeString) {
        if(connectionTypeString.equalsIgnoreCase("All")){
            return true;
        }
        return ProductNames.isUnknownProduct(connectionTypeString);
    }

    /**
     * Sets the default icon first so a recycled row never keeps another server's icon. For a
     * server found by the row's connection id, levels 5, 4, 3, 2 and 0 each get their own icon, -1
     * gets the blackbox icon, and other levels such as 1 keep the default. If no server is found,
     * the default stays.
     */
    private void setSeverityIcon(GroupItemViewHolder holder, SectionListItem sectionListItem) {
        setIconResource(holder, ThemeResources.getDefaultIconRes());
        DataEngineModel model = DataEngineModel.getInstance();
        Server server = model.getServer(sectionListItem.getConnectionId());
        if(null != server){
            int highestSeverityRank = server.getHighestSeverityLevel(false);
            if(-1 != highestSeverityRank) {
                // other levels keep the default icon
                switch(highestSeverityRank){
                    case 5:
                        setIconResource(holder, ThemeResources.getStatusIconRes());
                        break;
                    case 4:
                        setIconResource(holder, ThemeResources.getAltIconRes());
                        break;
                    case 3:
                        setIconResource(holder, ThemeResources.getWarningIconRes());
                        break;
                    case 2:
                        setIconResource(holder, ThemeResources.getAccentIconRes());
                        break;
                    case 0:
                        setIconResource(holder, R.drawable.icon_gray_sq);
                        break;
                }
            }else{
                setIconResource(holder, R.drawable.icon_blackbox);
            }
        }
    }

    private void setIconResource(GroupItemViewHolder holder, int resId) {
        holder.ivIcon.setBackgroundResource(resId);
    }

    /**
     * LESS becomes MORE; any other status, NO_MORE included, becomes LESS, so selecting a
     * collapsed group lists all its servers with a |less row.
     */
    private void toggleDisplayStatus(NavigationGroup groupModel) {
        if(groupModel.disPlayStatus == NavigationGroup.DisplayStatus.LESS){
            groupModel.disPlayStatus = NavigationGroup.DisplayStatus.MORE;
        }else{
            groupModel.disPlayStatus = NavigationGroup.DisplayStatus.LESS;
        }
    }

    /**
     * setContext must have stored a NavigationActivity; the tapped header item goes to
     * finishWithResult with an empty second argument.
     */
    @Override
    public void onHeaderAction(String item) {
        NavigationActivity activity = (NavigationActivity)context;
        activity.finishWithResult(item, "");
    }

    @SuppressLint("All")
    @Override
    public void configureHeader(View headerView, int position, int alpha) {
        final int section = getSectionForPosition(position);
        TextView tvCountOfOne= (TextView) headerView.findViewById(R.id.tv_count_of_1);
        TextView tvCountOfTwo = (TextView) headerView.findViewById(R.id.tv_count_of_2);
        TextView tvCountOfThree = (TextView) headerView.findViewById(R.id.tv_count_of_3);
        TextView tvCountOfFour = (TextView) headerView.findViewById(R.id.tv_count_of_4);
        TextView tvCountOfFive = (TextView) headerView.findViewById(R.id.tv_count_of_5);
        TextView tvCountOfSix = (TextView) headerView.findViewById(R.id.tv_count_of_6);
        TextView tvCountOfSeven = (TextView) headerView.findViewById(R.id.tv_count_of_7);
        TextView tvHeader = (TextView) headerView.findViewById(R.id.tv_header);
        TextView dsTypeTv = (TextView)headerView.findViewById(R.id.productTypeTextView);
        TextView tvTitle = (TextView)headerView.findViewById(R.id.main_header);
        View line = headerView.findViewById(R.id.header_line);
        // The header view is reused across sections, so all seven badges start hidden and only
        // those with a positive count are shown again below.
        tvCountOfOne.setVisibility(View.GONE);
        tvCountOfTwo.setVisibility(View.GONE);
        tvCountOfThree.setVisibility(View.GONE);
        tvCountOfFour.setVisibility(View.GONE);
        tvCountOfFive.setVisibility(View.GONE);
        tvCountOfSix.setVisibility(View.GONE);
        tvCountOfSeven.setVisibility(View.GONE);
        // With no groups, the header text and line are hidden; with groups, a position in no
        // section (-1) leaves them shown but not refilled.
        if(null != groups && groups.size() != 0){
            tvHeader.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            if ( -1 != section ) {
                MenuSectionHeader sectionHeader = (MenuSectionHeader)sectionIndexer.getSections()[section];
                GroupViewHolder groupViewHolder = new GroupViewHolder();
                groupViewHolder.tvCountOfOne = tvCountOfOne;
                groupViewHolder.tvCountOfTwo = tvCountOfTwo;
                groupViewHolder.tvCountOfThree = tvCountOfThree;
                groupViewHolder.tvCountOfFour = tvCountOfFour;
                groupViewHolder.tvCountOfFive = tvCountOfFive;
                groupViewHolder.tvCountOfSix = tvCountOfSix;
                groupViewHolder.tvCountOfSeven = tvCountOfSeven;
                groupViewHolder.dsTypeTv = dsTypeTv;
                groupViewHolder.tvHeader = tvHeader;
                // A section title with no matching group returns early, leaving the header's title
                // and text from its previous use.
                NavigationGroup groupModel = groups.get(sectionHeader.getTitle());
                if(groupModel == null){
                    return;
                }
                tvTitle.setText(sectionHeader.getTitle());
                setGroupTitle(groupViewHolder, sectionHeader.getTitle());
                // Appends the server count in parentheses to whatever tvHeader holds after
                // setGroupTitle, so 12 servers add (12).
                String oldStr = tvHeader.getText().toString();
                tvHeader.setText(oldStr+"("+String.valueOf(groupModel.serverList.size()) + ")");
                // off is passed through showCountBadge so each positive count fills the next
                // badge, in this order: high, medium, low, info, normal, unknown (gray) and
                // disabled (transparent). Example: high 2 and low 1 give two badges, with low
                // placed after high.
                int off = 0;
                if(groupModel.countOfHigh > 0){
                    off = showCountBadge(groupViewHolder, off, groupModel.countOfHigh, ThemeResources.getAlertColor());
                }
                if(groupModel.countOfMed > 0){
                    off = showCountBadge(groupViewHolder, off, groupModel.countOfMed, ThemeResources.getHighlightColor());
                }
                if(groupModel.countOfLow > 0){
                    off = showCountBadge(groupViewHolder, off, groupModel.countOfLow, ThemeResources.getWarningColor());
                }
                if(groupModel.countOfInfo > 0){
                    off = showCountBadge(groupViewHolder, off, groupModel.countOfInfo, ThemeResources.getAccentColor());
                }
                if(groupModel.countOfNor > 0){
                    off = showCountBadge(groupViewHolder, off, groupModel.countOfNor, ThemeResources.getSuccessColor());
                }
                if(groupModel.countOfUnKnown > 0){
                    off = showCountBadge(groupViewHolder, off, groupModel.countOfUnKnown, Color.rgb(128, 128, 128));
                }
                if(groupModel.countOfDisAble > 0){
                    off = showCountBadge(groupViewHolder, off, groupModel.countOfDisAble, Color.TRANSPARENT);
                }
                headerView.requestLayout();
            }
        }else{
            tvHeader.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    @SuppressLint("All")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Without listAdapter the recycled view is returned as given, which is null the first
        // time.
        View view = convertView;
        if (null != listAdapter) {
            GroupItemViewHolder holder;
            // Every row inflates the same layout; its header, server and more/less sections are
            // switched on or off per position below.
            if (convertView == null) {
                view = inflater.inflate( R.layout.adapter_recycler_group, null);
                holder = new GroupItemViewHolder();
                holder.tvHeader = (TextView) view.findViewById(R.id.tv_header);
                holder.dsTypeTv = (TextView) view.findViewById(R.id.productTypeTextView);
                holder.tvName = (CustomTextView) view.findViewById(R.id.tv_name);
                holder.tvCountOfOne = (TextView) view.findViewById(R.id.tv_count_of_1);
                holder.tvCountOfTwo = (TextView) view.findViewById(R.id.tv_count_of_2);
                holder.tvCountOfThree = (TextView) view.findViewById(R.id.tv_count_of_3);
                holder.tvCountOfFour = (TextView) view.findViewById(R.id.tv_count_of_4);
                holder.tvCountOfFive = (TextView) view.findViewById(R.id.tv_count_of_5);
                holder.tvCountOfSix = (TextView) view.findViewById(R.id.tv_count_of_6);
                holder.tvCountOfSeven = (TextView) view.findViewById(R.id.tv_count_of_7);
                holder.ivIcon = (ImageView)view.findViewById(R.id.imageview_major_status_big);
                holder.tvSubtitle = (TextView)view.findViewById(R.id.tv_subtitle);
                view.setTag(holder);
            } else {
                holder = (GroupItemViewHolder) convertView.getTag();
            }

            SectionListItem sectionListItem = listAdapter.getItem(position);
            // The item is cast to String for the name, so every list item must carry a string.
            holder.tvName.setText((String)sectionListItem.getItem());
            String connectionTypeString = sectionListItem.getConnectionType();
            if(isValidFilter(sectionListItem.getSectionHeader().getTitle())){
                holder.tvSubtitle.setVisibility(View.VISIBLE);
                holder.tvSubtitle.setText(connectionTypeString);
            }else{
                holder.tvSubtitle.setVisibility(View.GONE);
            }
            int i = getSectionForPosition(position);
            // Marker rows are tested before the section-start check. They show only the more/less
            // button, and |more reads more(n), where n is the hidden count stored in the
            // connection id slot.
            if(sectionListItem.getItem().equals("|more") || sectionListItem.getItem().equals("|less")){
                view.findViewById(R.id.lay_header).setVisibility(View.GONE);
                view.findViewById(R.id.lay_item_group).setVisibility(View.GONE);
                view.findViewById(R.id.lay_more).setVisibility(View.VISIBLE);
                if(sectionListItem.getItem().equals("|more")){
                    TextView tvPlus = (TextView) view.findViewById(R.id.tv_c2);
                    tvPlus.setText("more(" + sectionListItem.getConnectionId() + ")");
                }else if(sectionListItem.getItem().equals("|less")){
                    TextView tvPlus = (TextView) view.findViewById(R.id.tv_c2);
                    tvPlus.setText("less");
                }
            }else if(getPositionForSection(i) != position){
                // A row that is not the first position of its section is a server row and gets its
                // severity icon.
                view.findViewById(R.id.lay_header).setVisibility(View.GONE);
                view.findViewById(R.id.lay_item_group).setVisibility(View.VISIBLE);
                view.findViewById(R.id.lay_more).setVisibility(View.GONE);
                setSeverityIcon(holder, sectionListItem);
            }else{//header
                // The first position of a section is the group header item added by rebuildList.
                view.findViewById(R.id.lay_header).setVisibility(View.VISIBLE);
                view.findViewById(R.id.lay_item_group).setVisibility(View.GONE);
                view.findViewById(R.id.lay_more).setVisibility(View.GONE);
                // The group is looked up by the section header title; if no group matches,
                // bindGroupHeader receives null.
                NavigationGroup groupModel = groups.get(sectionListItem.getSectionHeadHeaderTitle());
                bindGroupHeader(holder, groupModel);
            }
        }

        return (view);
    }

    /**
     * Replaces the groups map and rebuilds the list with an empty selected title.
     */
    public void setGroups(HashMap<String, NavigationGroup> groups) {
        this.groups = groups;
        rebuildList("");
    }

    /**
     * rebuildList matches the argument against group names, so the group with that name has its
     * display status toggled before the rebuild.
     */
    public void filterGroups(String connectionType) {
        rebuildList(connectionType);
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
