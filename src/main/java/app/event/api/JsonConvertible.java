/*
 * Declares one method that renders an object as a JSON object.
 */
package app.event.api;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonConvertible
{
    JSONObject getJson() throws JSONException;
}
