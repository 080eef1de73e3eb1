/*
 * Sends a JSON POST to the backend on a background thread and hands the raw response string to a
 * listener on the UI thread. doInBackground builds the address with geturl, parses the
 * constructor's parameter string as JSON and blocks in post until Volley answers; failures are
 * mailed as reports and end as an empty string. onPostExecute reports empty responses, logs the
 * user out when the server answers with Code 101, then calls the listener. The listener must be
 * set with setDataDowmloadListner before execute, and all instances share one static Volley queue.
 */
package com.landedex.android.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.landedex.android.Utils.AppPreferences;
import com.landedex.android.Utils.AppUtils;
import com.landedex.android.Utils.Mailer;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConnector extends AsyncTask<String, String, String> {
    private Context context;
    private Activity activity;
    String urlParameters;
    private onAsyncTaskComplete mListener;
    /**
     * Set in doInBackground and read by every error report, including the one sent from
     * onPostExecute.
     */
    String finalurl;
    boolean isGET = false;
    /**
     * When false, onPostExecute passes the response on without looking for the session-expired
     * code.
     */
    private boolean canlogout = true;
    /**
     * Static so every instance shares one queue; it is created lazily in post from the application
     * context.
     */
    private static RequestQueue queue;

    public ServerConnector(Activity activity, String urlParams) {
        this.context = activity;
        this.activity = activity;
        this.urlParameters = urlParams;
    }

    /**
     * Leaves activity null, so a session-expired response reaches the listener without the toast
     * or the logout.
     */
    public ServerConnector(Context context, String urlParams) {
        this.context = context;

        this.urlParameters = urlParams;
    }

    public void canlogout(boolean flag) {
        this.canlogout = flag;
    }

    public boolean isGET() {
        return isGET;
    }

    public void setGET(boolean GET) {
        isGET = GET;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Role "3" with "GetList" gives base + "api/TeacherApi/GetList"; a path containing
     * "CommonApi", or a role other than 3, 4, 8 or 9, gets no role segment.
     */
    public String geturl(String... strings) {
        String url = AppPreferences.getBaseUrl(context);
        if (!strings[0].contains("CommonApi")) {
            if (AppPreferences.getRoleID(context).equals("4")) {
                url += "api/ParentApi/";
            } else if (AppPreferences.getRoleID(context).equals("3")) {
                url += "api/TeacherApi/";
            } else if (AppPreferences.getRoleID(context).equals("8")) {
                url += "api/PrincipleApi/";
            } else if (AppPreferences.getRoleID(context).equals("9")) {
                url += "api/PrincipleApi/";
            }
        }
        // Checked after the role segment is added, so a full address containing "http" discards
        // both the base and that segment.
        if (strings[0].contains("http")) {
            url = strings[0];
        } else {
            url += strings[0];
        }
        return url;
    }

    @Override
    protected String doInBackground(String... strings) {
        String result = "";

        try {
            finalurl = geturl(strings);

            // urlParameters must hold a JSON object; if it does not, the JSONException jumps to
            // the catch below and result stays empty.
            result = post(new JSONObject(urlParameters), finalurl);

            Log.d("Request", "url " + strings[0]);
            Log.d("Request", "param " + urlParameters);
            if (result != null)
                Log.d("Response", result);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Parsing urlParameters again can throw here too, and then no report is sent.
                String message = AppUtils.getApplicationName(context) + "\n  " + finalurl + "\n   " + new JSONObject(urlParameters).toString() + "\n   Error: " + e.getMessage();

                Mailer.sendmail(AppPreferences.getBaseUrl(context), message);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The report is built and sent on a separate AsyncTask so that it runs off the UI thread.
        // A failed post therefore produces two reports: its own and this empty-response one.
        if (TextUtils.isEmpty(result)) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        String message = AppUtils.getApplicationName(context) + "\n  " + finalurl + "\n   " + new JSONObject(urlParameters).toString() + " Error: Empty response";
                        Mailer.sendmail(AppPreferences.getBaseUrl(context), message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        } else if (canlogout) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // If "Code" or "Message" is missing, the JSONException is caught and the listener
                // still gets the result.
                int Code = jsonObject.getInt("Code");
                String Message = jsonObject.getString("Message");

                if (Code == 101) {
                    if (activity != null) {
                        Toast.makeText(activity, "Your session has expired " + Message, Toast.LENGTH_LONG).show();
                        AppUtils.logout(activity);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached on every path, including an empty result, so the listener must handle "".
        mListener.OnSucess(result);
    }

    public void setDataDowmloadListner(onAsyncTaskComplete listner) {
        mListener = listner;
    }

    public interface onAsyncTaskComplete {
        void OnSucess(String result);
    }

    private String post(JSONObject params, String url) {
        try {
            // One queue for the whole app: each new queue starts dispatcher threads that never end.
            if (queue == null)
                queue = Volley.newRequestQueue(context.getApplicationContext());
            // The future serves as both the success and error listener. get() blocks this
            // background thread until Volley delivers a result or an error.
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            JsonObjectRequest request = new JsonObjectRequest(url, params, future, future);
            // A 60 s timeout, 2 retries and a backoff multiplier of 1 give up to three attempts of
            // 60 s each.
            request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 2, 1f));
            queue.add(request);
            JSONObject response = future.get();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();

            try {
                String message = AppUtils.getApplicationName(context) + "\n  " + finalurl + "\n   " + new JSONObject(urlParameters).toString() + " Error: " + e.getMessage();

                Mailer.sendmail(AppPreferences.getBaseUrl(context), message);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // Returned after any failure, which onPostExecute treats as an empty response.
        return "";
    }
}
