package com.raldaro.spotlightexpress.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.e_2;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.h_2;

import com.raldaro.spotlightexpress.R;

public class GetStartedActivity extends FragmentActivity
{
    /**
     * Takes a View so that a layout's onClick attribute can call it.
     */
    public void goBack( View v )
    {
        NavHostFragment navHostFragment =
                ( NavHostFragment ) m().d(R.id.getStartedNavHost);
        e_2      navController = navHostFragment.d();

        if ( ! navController.n() )
        {
            finish();
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        NavHostFragment navHostFragment;
        e_2      navController;

        // requestWindowFeature has to come before setContentView.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.activity_get_started );

        navHostFragment = ( NavHostFragment ) m().d(R.id.getStartedNavHost);
        navController = navHostFragment.d();

        h_2     graph = navController.e().c( R.navigation.get_started_navigation );
        Bundle      extras = getIntent().getExtras();

        // installationInstructionsFragment is picked only when the showGetStartedInstructions
        // extra is true. Missing extras pick getStartedFragment.
        graph.y( extras != null &&
                       extras.getBoolean( "showGetStartedInstructions" ) ?
                       R.id.installationInstructionsFragment : R.id.getStartedFragment );

        navController.u( graph );
    }
}
