/*
 * Shows each server as a row with its display name, a marker for servers in the selected list and
 * backgrounds that alternate by position. setSelectedServers replaces that list, and getRowView
 * reads it on each bind.
 */
package com.raldaro.spotlightexpress.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.model.Server;

import java.util.ArrayList;
import java.util.List;

public class ServerListAdapter extends BaseListAdapter<Server> {
    private List<Server> selectedServers = new ArrayList<Server>();

    public ServerListAdapter(Context context, List<Server> servers) {
        super(context, servers);
    }

    @Override
    protected View getRowView(int position, View convertView, ViewGroup parent) {
        ServerViewHolder holder = null;

        if (convertView == null) {
            convertView = inflateLayout(R.layout.server_list_row);
            holder = new ServerViewHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.servernametv);
            holder.selectedIndicator = (TextView) convertView
                    .findViewById(R.id.server_list_selected_indicator);
            convertView.setTag(holder);
        } else {
            holder = (ServerViewHolder) convertView.getTag();
        }

        Server server = (Server) getItem(position);
        holder.nameText.setText(server.displayName);

        // List.contains matches by equals, so a different but equal Server object counts; resource
        // 0 clears the marker on recycled rows.
        if (selectedServers.contains(server)) {
            holder.selectedIndicator
                    .setBackgroundResource(R.drawable.connected);
        } else {
            holder.selectedIndicator.setBackgroundResource(0);
        }

        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.gradient_menu_select_bg);
        } else if (position % 2 == 1) {
            convertView
                    .setBackgroundResource(R.drawable.gradient_menu_normal_bg);
        }

        return convertView;
    }

    /**
     * Copies the given servers into the adapter's own list; it does not notify the list view, so
     * rows change on the next bind.
     */
    public void setSelectedServers(List<Server> servers) {
        selectedServers.clear();
        selectedServers.addAll(servers);
    }

    /**
     * The class used to hold a references to the UI elements for a server row item.
     */
    public class ServerViewHolder {
        public TextView nameText;
        public TextView selectedIndicator;
    }
}
