package com.landedex.android.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landedex.android.PortalTest;
import com.landedex.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The web page screen, opened as the class list opens it. */
public class CommonWebActivityTest extends PortalTest {
    CommonWebActivity web;
    WebView page;

    @Before
    public void open() {
        Intent intent = new Intent(app, CommonWebActivity.class)
                .putExtra("url", portal.baseUrl() + "live/class/3").putExtra("OCID", "3");
        web = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        page = web.findViewById(R.id.webview);
    }

    @Test
    public void showsThePageAndHandsBackTheEndedClass() {
        assertEquals(portal.baseUrl() + "live/class/3", shadowOf(page).getLastLoadedUrl());
        assertEquals("Live Class", web.getSupportActionBar().getTitle());
        WebViewClient client = shadowOf(page).getWebViewClient();

        client.shouldOverrideUrlLoading(page, "mailto:office@school.example");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(web).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(page, "tel:5550100");
        assertEquals(Intent.ACTION_DIAL, shadowOf(web).getNextStartedActivity().getAction());
        assertFalse(web.isFinishing());

        client.shouldOverrideUrlLoading(page, portal.baseUrl() + "Home/ClassEnded");
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("3", shadowOf(web).getResultIntent().getStringExtra("OCID"));
    }

    @Test
    public void microphoneIsGrantedOnceTheAppHoldsThePermission() {
        boolean[] granted = {false};
        PermissionRequest request = new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse(portal.baseUrl());
            }

            @Override
            public String[] getResources() {
                return new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                granted[0] = true;
            }

            @Override
            public void deny() {
            }
        };
        shadowOf(page).getWebChromeClient().onPermissionRequest(request);
        assertFalse(granted[0]);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(web).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        web.onRequestPermissionsResult(101, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(granted[0]);
    }
}
