package app.event;

import app.event.api.Event;
import app.event.api.EventProperties;
import app.event.api.EventType;
import app.event.impl.OptionalValues;
import app.telemetry.util.DateFormats;

import java.text.ParseException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keys written by getJson match the keys fromJson reads. An event starts with anonymized set to
 * false.
 */
public class ProductEvent implements Event {
  private UUID subProductToken;
  private EventType type;
  private Date time;
  private String text;
  private String value;
  private UUID sessionId;
  private UUID machineId;
  private String userHash;
  private EventProperties addValues;
  private boolean anonymized;

  // appToken is accepted but not stored.
  public ProductEvent(UUID appToken, UUID subProductToken, EventType type, Date time,
                      String text, String value,
                      UUID sessionId, UUID machineId, String userHash,
                      EventProperties additionalValues) {
    this.subProductToken = subProductToken;
    this.type = type;
    this.time = time;
    this.text = text;
    this.value = value;
    this.sessionId = sessionId;
    this.machineId = machineId;
    this.userHash = userHash;
    this.addValues = additionalValues;
    anonymized = false;
  }

  /**
   * Every key is required, and a missing one throws JSONException. Time is read in the form
   * getJson writes, its "0000Z" ending turned back into the "+0000" that isoFormat parses. A date
   * parse failure is rethrown as JSONException so callers see a single type. A bad UUID or unknown
   * type name still throws IllegalArgumentException.
   */
  public static Event fromJson(JSONObject json, UUID appToken)
      throws JSONException {
    try {
      return new ProductEvent(
          appToken,
          UUID.fromString(json.getString("SubProductToken")),
          EventType.valueOf(json.getString("Type")),
          DateFormats.isoFormat.parse(json.getString("Time").replace("0000Z", "+0000")),
          json.getString("Text"),
          json.getString("Value"),
          UUID.fromString(json.getString("SessionId")),
          UUID.fromString(json.getString("MachineId")),
          json.getString("UserHash"),
          OptionalValues.getValues(json.getJSONObject("AddValues")));
    } catch (ParseException e) {
      throw new JSONException(e.toString());
    }
  }

  @Override
  public void setAnonymized(boolean anonymized) {
    this.anonymized = anonymized;
  }

  @Override
  public EventProperties getProperties() {
    return addValues;
  }

  @Override
  public JSONObject getJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("SubProductToken", subProductToken.toString());
    json.put("Type", type.toString());
    json.put("Time", DateFormats.formatTimestamp(time));
    json.put("Text", text);
    json.put("Value", value);
    json.put("SessionId", sessionId.toString());
    // Only these two fields are emptied; SessionId and the rest are still written as usual.
    if (anonymized) {
      json.put("MachineId", "");
      json.put("UserHash", "");
    } else {
      json.put("MachineId", machineId.toString());
      json.put("UserHash", userHash);
    }
    json.put("AddValues", addValues.getJson());
    return json;
  }
}
