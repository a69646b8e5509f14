/*
 * Shows the signed-in user's navigation groups as a list and opens the alarm filter screen for a
 * chosen group. Each onResume refreshes the login controls and calls buildNavigationGroups; the
 * map handed to onNavigationGroupsBuilt is sorted into the shared groups field. The inner adapter
 * reads that field directly for its count, items and rows, so the list only changes after
 * notifyDataSetChanged. Clicking a row or the alarms button starts AlarmListFilterActivity with
 * the HEATMAP_FILTER flag and request code 2.
 */
package com.raldaro.spotlightexpress.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.model.EditConnectionViewHolder;
import com.raldaro.spotlightexpress.activity.model.NavigationGroup;
import com.raldaro.spotlightexpress.adapter.GroupHeaderRenderer;
import com.raldaro.spotlightexpress.comms.GlobalDefines;
import com.raldaro.spotlightexpress.util.ListSorter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * This activity represents the Edit Connection Screen,
 * it shows a list of navigation groups and opens the
 * alarm list filtered by the selected group.
 */
public class EditConnectionActivity extends ConnectionListActivity implements AdapterView.OnItemClickListener
{
    private FrameLayout     loginContainer;

    private ListView                connectionList       = null;
    private ConnectionGroupAdapter  adapter       = null;

    private List<NavigationGroup>    groups          = new LinkedList<>();

    private TextView userNameText;

    /**
     * Counts how many times the group name changes from one entry to the next, stopping at the
     * first group named "All". Duplicates are collapsed only when they sit next to each other, so
     * the list should already be sorted. For example, names [A, A, B, All, C] give 2, and an empty
     * list gives 0. Every group name must be non-null, because equals is called on it.
     */
    private int countDistinctGroups(List<NavigationGroup> list)
    {
        int groupCount = 0;
        String lastName = "";
        NavigationGroup navGroup;

        for (int i=0; i < list.size(); ++i)
        {
            navGroup = list.get(i);
            if ( navGroup.getGroupName().equals("All"))
            {
                // stop counting at the "All" group
                return groupCount;
            } else
            {
                if (!lastName.equals(navGroup.getGroupName())) {
                    lastName = navGroup.getGroupName();
                    ++groupCount;
                }
            }
        }
        return groupCount;
    }


    /**
     * Event handler for when the connection list has been updated
     */
    @Override
    protected void onNavigationGroupsBuilt(HashMap<String,NavigationGroup> groupMap) {
        // Empties the old list before the field is pointed at the freshly sorted one, so nothing
        // still holding the old list sees stale groups.
        groups.clear();

        // sort by category and then groupName
        List<NavigationGroup> groupList;
        groupList = new ArrayList<>(groupMap.values());
        ListSorter sorter = new ListSorter();
        // Sorts ascending by category, then by group name, so same-category groups stay together
        // and equal names end up adjacent for countDistinctGroups.
        sorter.sortByFields(groupList,"getCategory", "getGroupName", "asc");
        groups=groupList;

        // Reports the distinct group count that comes before "All" as the value of the usage
        // event.
        usageTracker.trackEvent("SpotlightMobile.CustomViews", String.valueOf(countDistinctGroups(groupList)));

        // The adapter reads the groups field on every call, so this makes the ListView query the
        // new list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles button clicks.
     */
    @Override
    public void onClick( View exView )
    {
        // Lets the base class handle the click first; this switch then handles only this screen's
        // two buttons.
        super.onClick( exView );

        switch ( exView.getId() )
        {
            case R.id.buttonGoAlarms:
                 // Opens the filter screen without a group extra. The request code is the same one
                 // onItemClick uses.
                 Intent intent = new Intent(this, AlarmListFilterActivity.class);
                 intent.addFlags(GlobalDefines.HEATMAP_FILTER);
                 startActivityForResult( intent, 2 );
                 break;
            case R.id.buttonLeftArrowBack:
                finish();
                break;
        }
    }

    /**
     * Initializes components
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_edit_connection );

        loginContainer = ( FrameLayout ) findViewById( R.id.loginContainer );

        userNameText = ( TextView ) findViewById( R.id.userName );

        // Must run after loginContainer and userNameText are bound, since it writes to both.
        configureLoginControls();

        connectionList = ( ListView )findViewById( R.id.editconnectionlist );
        adapter = new ConnectionGroupAdapter( this );
        connectionList.setAdapter( adapter );

        connectionList.setOnItemClickListener( this );
        findViewById( R.id.buttonGoAlarms ).setOnClickListener( this );
        findViewById( R.id.buttonLeftArrowBack ).setOnClickListener( this );

        usageTracker.trackScreen( "SpotlightMobile.CustomViews" );
    }

    @Override
    public void onItemClick( AdapterView<?> exAdapterView, View exView, int exIndex, long exId )
    {
        NavigationGroup groupObject = ( NavigationGroup )adapter.getItem( exIndex );

        // Category 1 rows do nothing when clicked. Every other category opens the filter for that
        // group.
        if ( groupObject.getCategory() == 1 )
        {
            return;
        }

        Intent navigation = new Intent( this, AlarmListFilterActivity.class );
        navigation.addFlags( GlobalDefines.HEATMAP_FILTER );
        // The group name travels under the key held in R.string.ss_group, so the receiving screen
        // must read it with that same key.
        navigation.putExtra( getString( R.string.ss_group ), groupObject.getGroupName() );

        startActivityForResult( navigation, 2 );
    }

    private void configureLoginControls()
    {
        // Runs in both onCreate and onResume, so the name and the sign-in panel reflect any
        // sign-in that happened on another screen.
        if ( account.isLoggedIn() )
        {
            loginContainer.setVisibility( View.GONE );
            userNameText.setText( account.getCurrentUser().getUserName() );
        }
        else
        {
            userNameText.setText( R.string.not_signedin );
            loginContainer.setVisibility( View.VISIBLE );
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        configureLoginControls();

        // Rebuilds the groups on every resume, so returning from the filter or sign-in screens
        // refreshes the list.
        buildNavigationGroups( "" );
    }

    /**
     * @brief Grouped ListView Adapter
     */

    public class ConnectionGroupAdapter extends GroupHeaderRenderer
    {
        private Context context = null;
        /**
         * A single holder field shared by all rows. It is reassigned on each getView call, so it
         * only ever refers to the row currently being bound.
         */
        EditConnectionViewHolder holder  = null;

        private LayoutInflater inflater;

        public ConnectionGroupAdapter( Context exContext )
        {
            context = exContext;
            inflater = LayoutInflater.from( context );
        }

        @Override
        public int getCount()
        {
            return groups.size();
        }

        @Override
        public Object getItem( int exPosition )
        {
            return groups.get( exPosition );
        }

        @Override
        public long getItemId( int exPosition )
        {
            return exPosition;
        }

        @Override
        @SuppressLint( "InflateParams" )
        public View getView( int exPosition, View exConvertView, ViewGroup exViewGroup )
        {
            View      groupView = exConvertView;

            // A new row is inflated and its child views cached in a holder only when there is no
            // recycled view. Recycled rows reuse the holder stored in their tag.
            if ( groupView == null )
            {
                holder = new EditConnectionViewHolder();

                groupView = inflater.inflate( R.layout.edit_connection_list_group, null );

                holder.tvHeader        = ( TextView )groupView.findViewById( R.id.connectionGroupText );
                holder.tvCountOfOne    = ( TextView )groupView.findViewById( R.id.textViewCount1 );
                holder.tvCountOfTwo    = ( TextView )groupView.findViewById( R.id.textViewCount2 );
                holder.tvCountOfThree  = ( TextView )groupView.findViewById( R.id.textViewCount3 );
                holder.tvCountOfFour   = ( TextView )groupView.findViewById( R.id.textViewCount4 );
                holder.tvCountOfFive   = ( TextView )groupView.findViewById( R.id.textViewCount5 );
                holder.tvCountOfSix    = ( TextView )groupView.findViewById( R.id.textViewCount6 );
                holder.tvCountOfSeven  = ( TextView )groupView.findViewById( R.id.textViewCount7 );
                holder.dsTypeTv        = ( TextView )groupView.findViewById( R.id.textViewDSType );
                holder.reorderView     = groupView.findViewById( R.id.reorderView );

                groupView.setTag( holder );
            }
            else
            {
                holder = ( EditConnectionViewHolder )groupView.getTag();
            }

            NavigationGroup groupObject = groups.get( exPosition );

            if ( groupObject.getCategory() == 0 )
            {
                holder.reorderView.setVisibility( View.VISIBLE );
            }
            else
            {
                // Non-zero categories hide the reorder handle with INVISIBLE rather than GONE, so
                // the row keeps its layout width and headers stay aligned.
                holder.reorderView.setVisibility( View.INVISIBLE );
            }

            bindGroupHeader( holder, groupObject );

            return groupView;
        }
    }
}
