/*
 * Hosts the get-started navigation graph and picks its first screen from an intent extra. When
 * showGetStartedInstructions is true, the graph opens on the installation instructions; otherwise,
 * including when there are no extras, it opens on the get-started screen. goBack steps back
 * through the graph and closes the activity once nothing is left to pop.
 */
package com.raldaro.spotlightexpress.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.NavGraph;

import com.raldaro.spotlightexpress.R;

public class GetStartedActivity extends FragmentActivity
{
    public void goBack( View v )
    {
        NavHostFragment navHostFragment =
                ( NavHostFragment ) getSupportFragmentManager().findFragmentById(R.id.getStartedNavHost);
        NavController navController = navHostFragment.getNavController();

        // navigateUp returns false at the start destination, so back on the first screen finishes
        // the activity.
        if ( ! navController.navigateUp() )
        {
            finish();
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        NavHostFragment navHostFragment;
        NavController navController;

        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.activity_get_started );

        navHostFragment = ( NavHostFragment ) getSupportFragmentManager().findFragmentById(R.id.getStartedNavHost);
        navController = navHostFragment.getNavController();

        NavGraph graph = navController.getNavInflater().inflate( R.xml.get_started_navigation );
        Bundle      extras = getIntent().getExtras();

        graph.setStartDestination( extras != null &&
                       extras.getBoolean( "showGetStartedInstructions" ) ?
                       R.id.installationInstructionsFragment : R.id.getStartedFragment );

        navController.setGraph( graph );
    }
}
