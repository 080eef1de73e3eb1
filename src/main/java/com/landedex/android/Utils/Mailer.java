/*
 * Posts one text field to SendMail under the given base URL. Any failure, including a non-200
 * reply, is printed and swallowed, so the caller gets no result either way.
 */
package com.landedex.android.Utils;

import com.landedex.android.async.MultipartUtility;

/**
 * Error reports: the portal's SendMail call mails them on. Blocks, so it runs on a background thread.
 */
public class Mailer {

    public static void sendmail(String baseUrl, String message) {
        try {
            // The path is appended directly, so baseUrl needs its trailing slash.
            MultipartUtility multipart = new MultipartUtility(baseUrl + "api/CommonApi/SendMail", "UTF-8");
            multipart.addFormField("Message", message);
            multipart.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
