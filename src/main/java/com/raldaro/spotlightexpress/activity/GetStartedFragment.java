/*
 * Inflates one of two get-started layouts, depending on whether AuthManager reports diagnostics
 * access. Only the layout with privileges has a link list, and its TextView gets
 * LinkMovementMethod so the links in its text respond to taps.
 */
package com.raldaro.spotlightexpress.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.http.AuthManager;

public class GetStartedFragment extends Fragment
{
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState )
    {
        AuthManager authManager = AuthManager.getInstance();

        if ( authManager.canAccessDiagnostics() )
        {
            View    rootView = inflater.inflate( R.layout.fragment_get_started, container, false );
            TextView textView = rootView.findViewById( R.id.list_of_instruction_link );

            // Without a movement method, links in the TextView are drawn but cannot be clicked.
            textView.setMovementMethod( LinkMovementMethod.getInstance() );

            return rootView;
        }
        else
        {
            // Users without diagnostics access get a separate layout that has no instruction link
            // view to configure.
            return inflater.inflate( R.layout.fragment_get_started_no_privs, container, false );
        }
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
    }
}
