/*
 * Uploads a band's list of SNS application settings to that band's settings endpoint and reports
 * whether the server accepted them. The constructor serializes the list to JSON and uses it as the
 * request body. The success handler turns the JSONObject reply back into text so Jackson can map
 * it onto NabuStatus. Parse failures and network errors both go through NetworkErrorMapper into
 * the listener's onError, so each response ends in either onResult or onError.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;
import com.tallavik.android.nabuutility.callbacks.AddSettingListener;
import com.tallavik.android.nabuutility.models.NabuStatus;
import com.tallavik.android.nabuutility.models.SnsApplication;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AddSettingRequest extends ContextJsonRequest {
    public AddSettingRequest(Context context, String bandId, List<SnsApplication> snsApps, final AddSettingListener listener) {
        // The band id is joined into the path as given, so a band id "42" yields
        // ".../setting/42.json?mode=test". The listener parameter is final because the anonymous
        // callbacks built here capture it before the object exists.
        super(context, "https://api.vendor.example/api/setting/" + bandId + ".json?mode=test",
                serializeApps(snsApps),
              new Response.Listener<JSONObject>()
              {
                  @Override
                  public void onResponse(JSONObject arg0) {
                      Logger2.logLongError("NabuAddSettingRequest resp", arg0.toString());
                      ObjectMapper mapper = new ObjectMapper();
                      mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                      try {
                          // The reply is already a parsed JSONObject, so its toString text is fed
                          // to Jackson, and unknown fields are ignored.
                          NabuStatus nabuStatus = mapper.readValue(arg0.toString(), NabuStatus.class);
                          // Only a status of exactly 1 counts as success. A status of 0 or any
                          // other number is reported as false through onResult, not through
                          // onError.
                          boolean isSuccess = nabuStatus.status == 1;
                          listener.onResult(isSuccess);
                      } catch (JsonParseException e) {
                          listener.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                      } catch (JsonMappingException e) {
                          listener.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                      } catch (IOException e) {
                          listener.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                      } catch(Exception e) {
                          listener.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                      }
                  }
              },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        listener.onError(NetworkErrorMapper.getVolleyErrorMessage(arg0));
                    }
                });
    }

    /**
     * Writes the list as a JSON array string with Jackson and logs it. If writing throws a
     * JsonProcessingException, the stack trace is printed and null is returned as the body.
     */
    private static String serializeApps(List<SnsApplication> snsApps ) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        String listAppString = null;
        try {
            listAppString = mapper.writeValueAsString(snsApps);
            Logger2.logError(listAppString);

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return listAppString;
    }

	@Override
	public final Map<String, String> getHeaders() {
		// Builds headers with code 1011, the same code used by GetSettingRequest2 and
		// RemoveMergeRequest.
		return RequestHeaders.buildHeaders(contextRef.get(), 1011);
	}
}
