/*
 * Shows a welcome screen with two buttons. Login moves to the login fragment through a
 * navigation-graph action, and cancel closes the whole host activity.
 */
package com.raldaro.spotlightexpress.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.raldaro.spotlightexpress.R;

public class SpotlightWelcomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_spotlight_welcome,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.spotlight_login_button).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The action id must be reachable from the current navigation destination, or
                // navigate throws IllegalArgumentException.
                NavHostFragment.findNavController(SpotlightWelcomeFragment.this).navigate(R.id
                        .action_welcome_fragment_to_spotlight_login_fragment);
            }
        });

        view.findViewById(R.id.spotlight_cancel_button).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // This finishes the activity rather than popping this fragment, so cancel leaves
                // the whole welcome flow.
                getActivity().finish();
            }
        });

    }
}
