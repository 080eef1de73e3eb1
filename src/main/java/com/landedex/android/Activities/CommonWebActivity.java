/*
 * Shows CommonWebView inside this activity. onCreate configures a new fragment with the activity
 * title, the "url" extra and the "OCID" extra, then puts it in the container. Permission results
 * that the system delivers to the activity are passed on to that same fragment instance.
 */
package com.landedex.android.Activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landedex.android.Fragments.CommonWebView;
import com.landedex.android.R;

/** Hosts CommonWebView on the "url" extra; a class that ends hands back its "OCID". */
public class CommonWebActivity extends AppCompatActivity {
    /**
     * Kept as a field so permission results reach the fragment that this onCreate created.
     */
    CommonWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        webView = new CommonWebView();
        // The toolbar title is passed to the fragment together with the address to load.
        webView.setUrl(getTitle().toString(), getIntent().getStringExtra("url"));
        webView.setOCID(getIntent().getStringExtra("OCID"));
        // Uses replace rather than add, so each onCreate leaves exactly one fragment in the
        // container, and the field points to it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, webView).commit();
    }

    /** The page's permission request is made for the activity: hand its answer on to the page. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
