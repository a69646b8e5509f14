/*
 * Turns a metadata JSON response into a table of MetaDataModel entries keyed by metric name.
 * ParseDataFromIO looks for the "metrics" object, whose members each map a metric name to an
 * object of display attributes. parseMetaData copies the displayName, description, shortUnit, unit
 * and defaultUnit strings from each, matching those keys without regard to case. Other members at
 * either level are skipped. On an IOException the error is printed and the table built so far is
 * returned, and closeIO runs in every case.
 */
package com.raldaro.spotlightexpress.http.parse;

import com.google.gson.stream.JsonReader;
import com.raldaro.spotlightexpress.model.MetaDataModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;

public class MetaDataParseModel extends ParseModel {
    @Override
    public Hashtable ParseDataFromIO(BufferedReader in) {
        Hashtable<String, MetaDataModel> resultTable = new Hashtable<>();
        JsonReader rd = null;
        try {
            rd = new JsonReader(in);

            rd.beginObject();

            while (rd.hasNext()) {
                String name = rd.nextName();
                if (name.equals("metrics")) {

                    rd.beginObject();
                    while (rd.hasNext()) {
                        String metaDataName = rd.nextName();
                        MetaDataModel mdm = parseMetaData(rd);
                        // Keys are lowercased with the default locale, so lookups must lowercase
                        // the same way. Names that differ only in case, such as "CpuLoad" and
                        // "cpuload", share one entry, and the later one wins.
                        resultTable.put(metaDataName.toLowerCase(Locale.getDefault()), mdm);
                    }
                    rd.endObject();

                    continue;
                }
                rd.skipValue();

            }
            rd.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeIO(in, rd);
        }

        return resultTable;

    }

    private MetaDataModel parseMetaData(JsonReader rd) {
        MetaDataModel mdm = new MetaDataModel();
        try {
            rd.beginObject();
            while (rd.hasNext()) {
                String key = rd.nextName();

                if (key.equalsIgnoreCase("displayName")) {
                    mdm.setDisplayName(rd.nextString());
                    continue;
                }

                if (key.equalsIgnoreCase("description")) {
                    mdm.setDescription(rd.nextString());
                    continue;
                }


                if (key.equalsIgnoreCase("shortUnit")) {
                    mdm.setShortUnit(rd.nextString());
                    continue;
                }

                if (key.equalsIgnoreCase("unit")) {
                    mdm.setUnit(rd.nextString());
                    continue;
                }

                if (key.equalsIgnoreCase("defaultUnit")) {
                    mdm.setDefaultUnit(rd.nextString());
                    continue;
                }

                rd.skipValue();
            }
            rd.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A model is returned even when reading stopped early, holding whatever attributes were
        // read before the error.
        return mdm;
    }
}
