/*
 * Sends a batch of events as one JSON array in an HTTPS PUT to ENDPOINT, with the product token in
 * a request header. send makes up to retryCount attempts and returns after the first attempt that
 * completes without an exception. It waits longer after each failure and throws SendException once
 * every attempt has failed.
 */
package app.event.impl;

import android.util.Log;

import app.event.api.Event;
import app.event.api.EventSender;
import app.event.api.SendException;
import app.telemetry.util.ExceptionText;
import app.telemetry.util.HttpUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

public class HttpEventSender
    implements EventSender
{
    private static final String TAG = "c";
    
    /**
     * Public and non-final, so any code can replace the endpoint used by later connections.
     */
    public static URL ENDPOINT;
    static
    {
        try { ENDPOINT = new URL("https://ingest.example/events"); }
        catch (MalformedURLException ex)
        {
            new RuntimeException(ex);
        }
    }
    
    private UUID productToken;
    private int retryCount;
    
    public HttpEventSender(UUID productToken, int retryCount)
    {
        this.productToken = productToken;
        this.retryCount = retryCount;
    }
    
    private JSONArray toJsonArray(List<Event> events)
        throws JSONException
    {
        JSONArray json = new JSONArray();
        for (Event event : events)
            json.put(event.getJson());
        
        return json;
    }
    
    private HttpsURLConnection openConnection()
        throws IOException
    {
        // A new connection is opened on each attempt; the cast requires the endpoint to be an
        // https URL.
        HttpsURLConnection connection = (HttpsURLConnection)ENDPOINT.openConnection();
        connection.setRequestMethod("PUT");
        connection.setConnectTimeout(20000);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("x-product-token", productToken.toString());
        
        return connection;
    }
    
    @Override
    public void send(List<Event> events) 
        throws SendException, InterruptedException
    {
        // With retryCount 3 the attempts are i = 0, 1 and 2; with retryCount 0 or less no request
        // is made and SendException is thrown at once.
        for (int i = 0; i < retryCount; i++)
        {
            if (i > 0)
                Log.i(TAG, String.format("retrying transmission (%s of %s)", 
                    String.valueOf(i), String.valueOf(retryCount)));
            
            try
            {
                // Events are converted to JSON again on each attempt, and a JSONException counts
                // as a failed attempt just like an I/O error.
                String response = HttpUtils.sendRequest(
                    openConnection(),
                    toJsonArray(events).toString());
                
                Log.d(TAG, "service response = '" + response + "'");
                return;
            }
            catch (Exception ex)
            {
                Log.w(TAG, ExceptionText.describe(ex));
                
                // No wait follows the last attempt, so the final failure reaches SendException
                // without delay.
                if ((i + 1) < retryCount)
                {
                    // The delay is e^(i+1) cut to an int: 2 s after the first failure and 7 s
                    // after the second (e^2 is about 7.39).
                    int seconds = (int)Math.pow(
                        Math.E, i + 1); // backoff strategy
                    
                    Log.i(TAG, "transmission failed, next attempt in " + seconds + "s");
                    // An interrupt during the sleep raises InterruptedException out of send,
                    // because the sleep sits in the catch block rather than the try.
                    Thread.sleep(seconds * 1000);
                    if (Thread.currentThread().isInterrupted())
                        throw new InterruptedException();
                }
            }
        }
        
        Log.w(TAG, "transmission failed");
        throw new SendException();
    }
}
