/*
 * Reads the top-level JSON object of a heat map response and applies its "Tiles" array to the
 * shared server table in DataEngineModel. For each tile whose connection id matches a Server, the
 * server's color is set to the tile's background color and its score to the tile's area. Every
 * other member, and any member whose value is null, is skipped. The method returns the fixed
 * string "OK".
 */
package com.raldaro.spotlightexpress.http.parse;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.raldaro.spotlightexpress.fragment.model.HeatmapItem;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.Server;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;

public class HeatMapParseModel extends ParseModel {

    @Override
    public Object ParseDataFromIO(BufferedReader in) {
        try {

            JsonReader rd = new JsonReader(in);

            rd.beginObject();

            while (rd.hasNext()) {
                String name = rd.nextName();
                // Checking for null before the name test keeps a "Tiles": null member away from
                // beginArray, which would reject it.
                JsonToken jt = rd.peek();
                if (jt == JsonToken.NULL) {
                    //skip下一个元素为null
                    rd.skipValue();
                    continue;
                }

                if (name.equals("Tiles")) {
                    readServerArray(rd);
                    continue;
                }
                rd.skipValue();
            }
            rd.endObject();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }

        return "OK";
    }

    private void readServerArray(JsonReader rd) {
        Hashtable<String, Server> servers = DataEngineModel.getInstance().getServerHashtable();

        try {
            Gson gson = new Gson();
            rd.beginArray();
            while (rd.hasNext()) {
                HeatmapItem heatmapItem = gson.fromJson(rd, HeatmapItem.class);
                Server s = servers.get(heatmapItem.getConnectionId());
                // Tiles whose connection id matches no server are read and dropped.
                if (null != s) {
                    s.color = heatmapItem.getHtmlBackgroundColor();
                    // Score is the tile area; for example, width 3 and height 2 give 6.
                    s.score = heatmapItem.getWidth() * heatmapItem.getHeight();
                }
            }
            rd.endArray();

        } catch (IOException e) {
            // An IOException inside the array is printed but not rethrown, so servers updated
            // before it keep their new values.
            e.printStackTrace();
        }
    }
}
