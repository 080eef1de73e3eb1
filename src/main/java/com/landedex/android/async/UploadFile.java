/*
 * Uploads one file as a multipart form to the backend's file endpoint and passes the server's
 * reply to a listener. A progress dialog stays up during the upload and is not dismissed by
 * touches outside it. execute expects the ID, the Type and the file path, in that order.
 */
package com.landedex.android.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.landedex.android.Utils.AppPreferences;
import com.landedex.android.Utils.AppUtils;

import java.io.File;

public class UploadFile extends AsyncTask<String, String, String> {
    Activity activity;
    onUpload listner;
    ProgressDialog progressDialog;

    public UploadFile(Activity activity, onUpload listner) {
        this.activity = activity;
        this.listner = listner;
        progressDialog = new ProgressDialog(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.setMessage("Uploading file...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        String responseString = null;
        try {
            // Any failure from here to finish, such as a missing argument or file, lands in the
            // catch below.
            MultipartUtility multipart = new MultipartUtility(AppPreferences.getBaseUrl(activity) + AppUtils.ADDFILE, "UTF-8");
            multipart.addFormField("ID", params[0]);
            multipart.addFormField("Type", params[1]);
            multipart.addFilePart("", new File(params[2]));
            responseString = multipart.finish(); // response from server.

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is null if any step threw.
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The dialog is closed before the listener runs, even when result is null.
        progressDialog.dismiss();
        try {

            if (listner != null)
                listner.onUploadComplete(result);
            Log.d("File Upload ", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface onUpload {
        void onUploadComplete(String result);
    }
}
