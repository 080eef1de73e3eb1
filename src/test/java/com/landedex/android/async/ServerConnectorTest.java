/*
 * Exercises ServerConnector, which builds a URL from the stored role and portal base, sends a JSON
 * body and hands the reply to a listener, and UploadFile, which sends a file to the portal. Calls
 * start with execute and their results arrive through the main looper, so each test waits for the
 * listener to fill an array slot. The portal's mails and uploads lists show what actually reached
 * the server.
 */
package com.landedex.android.async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.volley.NetworkDispatcher;
import com.landedex.android.Activities.HomeActivity;
import com.landedex.android.PortalTest;
import com.landedex.android.Utils.AppPreferences;
import com.landedex.android.Utils.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Server calls: role URLs, session expiry, error reports, and file upload. */
public class ServerConnectorTest extends PortalTest {

    @Test
    public void urlFollowsTheRole() {
        ServerConnector connector = new ServerConnector(app, "{}");
        String base = portal.baseUrl();
        // Role 4 maps to the parent API, 3 to the teacher API, and both 8 and 9 to the principal
        // API; the call name is appended after base plus that path.
        String[][] roles = {{"4", "api/ParentApi/"}, {"3", "api/TeacherApi/"}, {"8", "api/PrincipleApi/"}, {"9", "api/PrincipleApi/"}};
        for (String[] role : roles) {
            AppPreferences.get(app).edit().putString("RoleID", role[0]).commit();
            assertEquals(base + role[1] + "GetClassSections", connector.geturl(AppUtils.GetClassSections));
        }
        // ADDFILE is joined to the base with no role path, and an argument that is already a full
        // URL comes back unchanged.
        assertEquals(base + AppUtils.ADDFILE, connector.geturl(AppUtils.ADDFILE));
        assertEquals("http://localhost:1/Other", connector.geturl("http://localhost:1/Other"));
    }

    @Test
    public void expiredSessionLogsOut() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String[] result = {null};
        // Unlike the later calls, this body carries no UUID, and the reply is handled as an
        // expired session.
        ServerConnector task = new ServerConnector(home, "{}");
        task.setDataDowmloadListner(r -> result[0] = r);
        task.execute(AppUtils.GetClassSections);
        waitFor(() -> result[0] != null);

        assertEquals("Your session has expired Session expired", ShadowToast.getTextOfLatestToast());
        // Expiry clears every stored preference, starts the start screen again with
        // FLAG_ACTIVITY_CLEAR_TASK and finishes the current screen.
        assertTrue(AppPreferences.get(app).getAll().isEmpty());
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
    }

    /** Volley dispatcher threads now alive. */
    long dispatchers() {
        // Each Volley RequestQueue starts its own NetworkDispatcher threads, so this count grows
        // if a call builds a new queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void callsShareOneRequestQueue() throws Exception {
        long[] alive = new long[2];
        for (int i = 0; i < 2; i++) {
            String[] result = {null};
            ServerConnector task = new ServerConnector(app, "{\"UUID\":\"device-1\"}");
            task.setDataDowmloadListner(r -> result[0] = r);
            task.execute(AppUtils.GetClassSections);
            waitFor(() -> result[0] != null);
            alive[i] = dispatchers();
        }
        // Equal counts after the first and second call show the second reused the queue of the
        // first.
        assertEquals(alive[0], alive[1]);
    }

    @Test
    public void failedCallIsReported() throws Exception {
        String[] result = {null};
        ServerConnector task = new ServerConnector(app, "{\"UUID\":\"device-1\"}");
        task.setDataDowmloadListner(r -> result[0] = r);
        // An unknown call name gets an empty reply: the listener receives "" and two reports reach
        // the portal's mails, one naming the call and one reading Error: Empty response.
        task.execute("NoSuchCall");
        waitFor(() -> result[0] != null && portal.mails.size() == 2);

        assertEquals("", result[0]);
        assertTrue(portal.mails.get(0).contains("NoSuchCall"));
        assertTrue(portal.mails.get(1).contains("Error: Empty response"));
    }

    @Test
    public void uploadReachesThePortal() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        File file = new File(app.getFilesDir(), "timetable.txt");
        Files.write(file.toPath(), "Mon: Maths".getBytes(StandardCharsets.UTF_8));
        String[] result = new String[2];
        boolean[] done = new boolean[2];
        // Arguments are id, type and file path; completion is flagged separately because a failed
        // upload passes null, which the result slot alone could not tell from not done.
        new UploadFile(home, r -> { result[0] = r; done[0] = true; }).execute("42", "Notice", file.getPath());
        waitFor(() -> done[0]);

        assertEquals(200, new JSONObject(result[0]).getInt("Code"));
        JSONObject upload = portal.uploads.get(0);
        assertEquals("42", upload.getString("ID"));
        assertEquals("Notice", upload.getString("Type"));
        // ISO-8859-1 maps each char to one byte, so the stored content string can be compared byte
        // for byte with the file.
        assertArrayEquals(Files.readAllBytes(file.toPath()), upload.getString("Content").getBytes(StandardCharsets.ISO_8859_1));

        // A missing file yields a null result and adds no second upload on the portal.
        new UploadFile(home, r -> { result[1] = r; done[1] = true; }).execute("42", "Notice", "/no/such/file");
        waitFor(() -> done[1]);
        assertNull(result[1]);
        assertEquals(1, portal.uploads.size());
    }
}
