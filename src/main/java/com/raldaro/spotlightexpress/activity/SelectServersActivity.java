/*
 * Shows the data engine's servers sorted by display name, lets the user toggle each one on or off,
 * and on OK stores the chosen list in the application attribute "selected_server" and returns
 * result 103. The same attribute seeds the selection when the screen opens, so earlier choices
 * show as checked. servers backs the adapter and is indexed by list position, while
 * selectedServers is handed to the adapter so it can mark chosen rows. onCreate must inflate the
 * layout before bindViews, and bindViews must run before setupList, which needs the list view.
 */
package com.raldaro.spotlightexpress.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.adapter.ServerListAdapter;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.model.Server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *
 * the activity class to handle the select servers
 * 
 */
public class SelectServersActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private List<Server> servers = new ArrayList<Server>();
	private List<Server> selectedServers = new ArrayList<Server>();

	private ListView serverListView;
	private ServerListAdapter serverAdapter;

	/**
	 * load available servers
	 */
	private void loadServers() {
		// Copies only when the engine has servers; this runs once, from setupList, so list
		// positions stay in step with the adapter.
		if (!dataEngine.getAllServers().isEmpty()) {
			servers.addAll(dataEngine.getAllServers());
			// sort once
			sortServers(servers);
		}

	}

	/**
	 * sort server by name
	 * 
	 * @param servers
	 */
	private void sortServers(List<Server> servers) {
		Collections.sort(servers, new Comparator<Server>() {
			@Override
			public int compare(Server server1, Server server2) {
				// Case is ignored, so "alpha" sorts before "Beta".
				return server1.displayName.compareToIgnoreCase(
						server2.displayName);
			}
		});
	}

	/**
	 * set up the server list with the stored selection
	 */
	private void setupList() {
		List<Server> selected = (List<Server>) SpotlightExpressApplication.getInstance().getAttribute("selected_server");
		// The stored selection is copied before the adapter is built so matching rows show as
		// checked from the start.
		if (selected!=null && selected.size()>0) {
			selectedServers.addAll(selected);
		}		
		loadServers();
		serverAdapter = new ServerListAdapter(this, servers);
		serverAdapter.setSelectedServers(selectedServers);
		serverListView.setAdapter(serverAdapter);
		serverListView.setOnItemClickListener(this);
	}

	private void bindViews() {
		serverListView = (ListView) findViewById(R.id.list);
		// setButtons puts OK in the bar's left button and Cancel in its right one: each gets the
		// id that onClick and BaseActivity.onClick handle.
		findViewById(R.id.cancle_button).setId(R.id.control_bar_ok);
		// Runs after the line above, so the cancel button already has its new id when the confirm
		// button takes the cancel id; in the other order the lookup above could find the confirm
		// button instead.
		findViewById(R.id.confirm_button).setId(R.id.cancle_button);
	}

	@Override
	public void onClick(View v) {
		if (R.id.control_bar_ok == v.getId()) {
			SpotlightExpressApplication.getInstance().setAttribute("selected_server", selectedServers);
			setResult(103, null);
			finish();
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateIntoContainer(R.layout.select_teservers);
		setButtons(R.string.control_bar_ok_btn_text,
				R.string.act_selectTEServers_title,
				R.string.control_bar_cancel_btn_text);
		bindViews();
		setupList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Server server = servers.get(position);
		// Toggles membership using Server's equality; the adapter is then given the list again and
		// redrawn.
		if (selectedServers.contains(server)) {
			selectedServers.remove(server);
		} else {
			selectedServers.add(server);
		}
		serverAdapter.setSelectedServers(selectedServers);
		serverAdapter.notifyDataSetChanged();
	}
}
