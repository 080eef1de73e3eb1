/*
 * Opens the web screen with a class page URL and an OCID extra, as the class list does, then calls
 * the WebView's own client objects by hand to check how the screen reacts. The WebViewClient is
 * driven with mailto, tel and class-ended URLs, and the WebChromeClient with page permission
 * requests, whose outcome is captured by a hand-built PermissionRequest. JUnit runs the base
 * class's @Before first, so the portal address is already stored when open builds the activity.
 */
package com.landedex.android.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowToast;

/** The web page screen, opened as the class list opens it. */
public class CommonWebActivityTest extends PortalTest {
    CommonWebActivity web;
    WebView page;

    @Before
    public void open() {
        // The OCID given here is what the screen hands back in its result intent; the "3" is
        // checked again at the end of the first test.
        Intent intent = new Intent(app, CommonWebActivity.class)
                .putExtra("url", portal.baseUrl() + "live/class/3").putExtra("OCID", "3");
        // setup() takes the activity through create, start and resume, so the page load has
        // already been issued when a test body starts.
        web = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        page = web.findViewById(R.id.webview);
    }

    @Test
    public void showsThePageAndHandsBackTheEndedClass() {
        assertEquals(portal.baseUrl() + "live/class/3", shadowOf(page).getLastLoadedUrl());
        assertEquals("Live Class", web.getSupportActionBar().getTitle());
        // Robolectric's WebView loads nothing, so calling the client directly is how navigation to
        // each URL is simulated.
        WebViewClient client = shadowOf(page).getWebViewClient();

        // A mailto link leaves the WebView and starts an ACTION_SENDTO activity; a tel link starts
        // ACTION_DIAL in the same way.
        client.shouldOverrideUrlLoading(page, "mailto:office@school.example");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(web).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(page, "tel:5550100");
        assertEquals(Intent.ACTION_DIAL, shadowOf(web).getNextStartedActivity().getAction());
        // From here Robolectric resolves only registered activities, so nothing can take the
        // mailto intent and the screen must show a toast rather than crash or close.
        shadowOf(app).checkActivities(true);
        client.shouldOverrideUrlLoading(page, "mailto:office@school.example");
        assertEquals("No app found to open mailto:office@school.example", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());

        // Reaching Home/ClassEnded on the portal ends the screen: it finishes with RESULT_OK and
        // returns the OCID it was opened with.
        client.shouldOverrideUrlLoading(page, portal.baseUrl() + "Home/ClassEnded");
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("3", shadowOf(web).getResultIntent().getStringExtra("OCID"));
    }

    /** A page's request from the given origin for the given resource; answer[0] tells what it got. */
    PermissionRequest ask(String origin, String resource, String[] answer) {
        // The screen's decision lands in answer[0]; null means it has neither granted nor denied
        // yet, which is the state while it waits on a runtime permission.
        PermissionRequest request = new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse(origin);
            }

            @Override
            public String[] getResources() {
                return new String[]{resource};
            }

            @Override
            public void grant(String[] resources) {
                answer[0] = "granted";
            }

            @Override
            public void deny() {
                answer[0] = "denied";
            }
        };
        // Delivers the request the way the WebView would when a page asks for a device resource.
        shadowOf(page).getWebChromeClient().onPermissionRequest(request);
        return request;
    }

    @Test
    public void microphoneIsGrantedOnceTheAppHoldsThePermission() {
        String[] answer = {null};
        // Without RECORD_AUDIO the screen asks Android for it and leaves the page's request
        // pending.
        ask(portal.baseUrl(), PermissionRequest.RESOURCE_AUDIO_CAPTURE, answer);
        assertNull(answer[0]);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(web).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The user's answer arrives with request code 101; answer[0] turns "granted" only now, so
        // the screen must keep the pending page request across this round trip.
        web.onRequestPermissionsResult(101, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", answer[0]);
    }

    @Test
    public void cameraNeedsTheAppPermissionAndThePagesOwnOrigin() {
        String[] answer = {null};
        ask(portal.baseUrl(), PermissionRequest.RESOURCE_VIDEO_CAPTURE, answer);
        assertNull(answer[0]);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(web).getLastRequestedPermission().requestedPermissions);

        // With both permissions held, a video request from the portal's own origin is granted at
        // once, with no further system prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ask(portal.baseUrl(), PermissionRequest.RESOURCE_VIDEO_CAPTURE, answer);
        assertEquals("granted", answer[0]);
        // Another origin is refused even though the app holds the permissions, for video and audio
        // alike.
        ask("http://other.example/", PermissionRequest.RESOURCE_VIDEO_CAPTURE, answer);
        assertEquals("denied", answer[0]);
        ask("http://other.example/", PermissionRequest.RESOURCE_AUDIO_CAPTURE, answer);
        assertEquals("denied", answer[0]);
    }
}
