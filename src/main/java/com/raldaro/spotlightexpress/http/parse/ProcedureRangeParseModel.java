/*
 * Parses {"Results":[{"Procedure":{...}}, ...]} into a list of ProcedureBean, letting Gson bind
 * each Procedure object. Names match case-insensitively and null values are skipped before the
 * name is checked. Beans accumulate in the instance list that is returned.
 */
package com.raldaro.spotlightexpress.http.parse;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.raldaro.spotlightexpress.activity.model.ProcedureBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProcedureRangeParseModel extends ParseModel {
  private List<ProcedureBean> procedureBeanList = new ArrayList<>();

  private void readResultArray(JsonReader reader) {
    try {
      reader.beginArray();
      while (reader.hasNext()) {
        readResultObject(reader);
      }
      reader.endArray();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void readResultObject(JsonReader reader) {
    try {
      reader.beginObject();
      Gson gson = new Gson();
      while (reader.hasNext()) {
        String name = reader.nextName();
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
        } else if (name.equalsIgnoreCase("Procedure")) {
          // fromJson consumes exactly the Procedure value, leaving the reader on the next member
          // of the result object.
          ProcedureBean bean = gson.fromJson(reader, ProcedureBean.class);
          procedureBeanList.add(bean);
        } else {
          reader.skipValue();
        }
      }
      reader.endObject();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Unlike the helper readers, a top-level read error is rethrown as Gson's unchecked
   * JsonIOException, after the finally block has closed both readers.
   */
  @Override
  public Object ParseDataFromIO(BufferedReader bufferedReader) {
    JsonReader reader = null;
    try {
      reader = new JsonReader(bufferedReader);
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
        } else if (name.equalsIgnoreCase("Results")) {
          readResultArray(reader);
        } else {
          reader.skipValue();
        }
      }
      reader.endObject();
    } catch (IOException e) {
      throw new JsonIOException(e);
    } finally {
      this.closeIO(bufferedReader, reader);
    }
    return procedureBeanList;
  }
}
