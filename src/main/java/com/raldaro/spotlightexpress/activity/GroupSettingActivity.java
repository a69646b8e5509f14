/*
 * Presents four sort options as rows. A tap saves the chosen sort key, returns it to the caller
 * and closes the screen. Each tap writes the key to the "SpotlightFrefsFile" preference store
 * under the R.string.selectedSortOption key, puts the same key in the result intent under that
 * name, and sets result code 101. Callers can therefore either read the result or read the stored
 * preference later.
 */
package com.raldaro.spotlightexpress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.util.PreferenceStore;

public class GroupSettingActivity extends BaseActivity
{
    private TextView    firstOptionText;
    private TextView    secondOptionText;
    private TextView    thirdOptionText;
    private TextView    fourthOptionText;

    /**
     * Each option row is an included layout with its own iconText child, so the label is found
     * inside the row rather than in the whole activity. The group and date rows also get the light
     * list background.
     */
    private void bindViews()
    {
        firstOptionText = ( TextView ) findViewById( R.id.customSortOption )
                .findViewById( R.id.iconText );
        firstOptionText.setText( R.string.custom );
        findViewById( R.id.customSortOption ).setOnClickListener( this );

        secondOptionText = ( TextView ) findViewById( R.id.groupSortOption )
                .findViewById( R.id.iconText );
        secondOptionText.setText( R.string.byGroup );
        findViewById( R.id.groupSortOption ).setOnClickListener( this );
        findViewById( R.id.groupSortOption ).setBackgroundResource( R.drawable.list_item_bg_light );

        thirdOptionText = ( TextView ) findViewById( R.id.nameSortOption )
                .findViewById( R.id.iconText );
        thirdOptionText.setText( R.string.by_name );
        findViewById( R.id.nameSortOption ).setOnClickListener( this );

        fourthOptionText = ( TextView ) findViewById( R.id.dateSortOption )
                .findViewById( R.id.iconText );
        fourthOptionText.setText( R.string.byVersion );
        findViewById( R.id.dateSortOption ).setOnClickListener( this );
        findViewById( R.id.dateSortOption ).setBackgroundResource( R.drawable.list_item_bg_light );
    }

    @Override
    public void onClick( View v )
    {
        super.onClick( v );

        // Each case below stores one sort key, returns it and finishes. Ids that match no case
        // leave the result unset, and the screen stays open.
        int  id = v.getId();
        Intent returnIntent = new Intent();
        String  sortString = "";

        switch ( id )
        {
            case R.id.customSortOption:
                sortString = getString( R.string.sortKeyCustom );
                PreferenceStore.getInstance( this, "SpotlightFrefsFile" ).
                        putString( getString( R.string.selectedSortOption ), sortString );
                returnIntent.putExtra( getString( R.string.selectedSortOption ), sortString );
                setResult( 101, returnIntent );
                finish();
                break;
            case R.id.groupSortOption:
                sortString = getString( R.string.sortKeyGroup );
                PreferenceStore.getInstance( this, "SpotlightFrefsFile" ).
                        putString( getString( R.string.selectedSortOption ), sortString );
                returnIntent.putExtra( getString( R.string.selectedSortOption ), sortString );
                setResult( 101, returnIntent );
                finish();
                break;
            case R.id.nameSortOption:
                sortString = getString( R.string.sortKeyName );
                PreferenceStore.getInstance( this, "SpotlightFrefsFile" ).
                        putString( getString( R.string.selectedSortOption ), sortString );
                returnIntent.putExtra( getString( R.string.selectedSortOption ), sortString );
                setResult( 101, returnIntent );
                finish();
                break;
            case R.id.dateSortOption:
                // The date row saves the value_setting_app_group_none string, not a sortKey
                // string.
                sortString = getString( R.string.value_setting_app_group_none );
                PreferenceStore.getInstance( this, "SpotlightFrefsFile" ).
                        putString( getString( R.string.selectedSortOption ), sortString );
                returnIntent.putExtra( getString( R.string.selectedSortOption ), sortString );
                setResult( 101, returnIntent );
                finish();
                break;
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // The layout must be inflated before bindViews, because bindViews looks up the option rows
        // inside it.
        inflateIntoContainer( R.layout.activity_group_setting );
        setButtons( R.string.back, R.string.selectedSortOption, 0 );

        bindViews();
    }
}
