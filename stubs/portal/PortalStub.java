/*
 * Stand-in for the school's portal server, which can't be had here: a small working replacement on
 * com.sun.net.httpserver, its data in memory. JSON POSTs (one object in, one out) under api/ParentApi/,
 * api/TeacherApi/, api/PrincipleApi/, api/CommonApi/ or no prefix, the last path segment naming the call;
 * AddFile and SendMail take multipart/form-data. Tests start it in-process on a free port (and may seed it
 * through call()); the README's command runs it alone on localhost:8080.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalStub {
    /** The seeded school: branch, ClassID, SectionID, ClassName, SectionName. */
    static final String[][] SECTIONS = {
            {"1", "5", "1", "Class V", "A"}, {"1", "6", "2", "Class VI", "A"}, {"1", "7", "3", "Class VII", "B"}};

    public final List<JSONObject> notices = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<>());
    public final List<String> mails = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, JSONObject> classes = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, JSONObject> meetings = Collections.synchronizedMap(new LinkedHashMap<>());
    final Map<String, JSONArray> attendance = new LinkedHashMap<>();
    final Map<String, String> subjects = new LinkedHashMap<>();
    private final HttpServer server;

    public PortalStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new PortalStub(8080);
        System.out.println("Portal stand-in on http://localhost:8080/");
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        JSONObject reply;
        try {
            if (call.equals("AddFile") || call.equals("SendMail")) {
                reply = form(call, ex.getRequestHeaders().getFirst("Content-Type"), body);
            } else {
                JSONObject req = new JSONObject(new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                reply = req.optString("UUID").trim().isEmpty() ? answer(101, "Session expired")
                        : call(call, req, "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
            }
        } catch (JSONException | RuntimeException e) {
            reply = answer(400, "Bad request: " + e.getMessage());
        }
        byte[] out = (reply == null ? "Unknown call " + call : reply.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static JSONObject answer(int code, String message) {
        return new JSONObject(Map.of("Code", code, "Message", message));
    }

    /** Code 200 with the rows, or 404 "No data found" when there are none. */
    static JSONObject list(JSONArray list, String data) throws JSONException {
        return list.length() == 0 ? answer(404, "No data found") : answer(200, "Success").put("Data", data).put("List", list);
    }

    /** A day as yyyy/MM/dd, yyyy-M-d or M/d/yyyy. */
    static LocalDate day(String text) {
        String[] p = text.trim().split("\\D+");
        int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[1]), c = Integer.parseInt(p[2]);
        return p[0].length() == 4 ? LocalDate.of(a, b, c) : LocalDate.of(c, a, b);
    }

    public synchronized JSONObject call(String call, JSONObject req, String base) throws JSONException {
        switch (call) {
            case "GetClassSections": {
                JSONArray list = new JSONArray();
                for (String[] s : SECTIONS) {
                    if (s[0].equals(req.optString("SBranchID")))
                        list.put(new JSONObject().put("ClassID", s[1]).put("SectionID", s[2]).put("ClassName", s[3])
                                .put("SectionName", s[4]).put("Status", "1"));
                }
                return list(list, "");
            }
            case "InsertUpdateNotice":
                if (day(req.getString("NoticeEndDate")).isBefore(day(req.getString("NoticeStartDate"))))
                    return answer(400, "End date cannot be before start date");
                notices.add(req);
                return answer(200, "Notice added successfully");
            case "AddOnlineClass": {
                LocalDate date = day(req.getString("ClassDate"));
                LocalTime.parse(req.getString("StartTime"));
                LocalTime.parse(req.getString("EndTime"));
                String id = String.valueOf(classes.size() + 1);
                classes.put(id, req.put("OCID", id).put("MeetingID", id).put("Recordings", new JSONArray())
                        .put("ClassDate", date.getMonthValue() + "/" + date.getDayOfMonth() + "/" + date.getYear())
                        .put("SubjectID", subjects.computeIfAbsent(req.getString("SubjectName"), k -> String.valueOf(subjects.size() + 1))));
                return answer(200, "Online class added successfully");
            }
            case "GetOnlineClassList": {
                LocalDate date = day(req.getString("RDate"));
                LocalDateTime now = LocalDateTime.now();
                JSONArray list = new JSONArray();
                for (JSONObject c : classes.values()) {
                    if (!day(c.getString("ClassDate")).equals(date))
                        continue;
                    boolean started = !now.isBefore(date.atTime(LocalTime.parse(c.getString("StartTime"))));
                    boolean ended = !now.isBefore(date.atTime(LocalTime.parse(c.getString("EndTime"))));
                    list.put(new JSONObject(c.toString()).put("Status", ended ? "2" : started ? "1" : "0"));
                }
                return list(list, "class-");
            }
            case "JoinOnlineClass": {
                String id = req.getString("OCID");
                if (!classes.containsKey(id))
                    return answer(404, "Class not found");
                attendance.computeIfAbsent(id, k -> new JSONArray())
                        .put(new JSONObject().put("UUID", req.getString("UUID")).put("Time", LocalTime.now().withNano(0).toString()));
                return answer(200, "Success").put("Data", base + "live/class/" + id);
            }
            case "GetOnlineClassAttendance":
                if (!classes.containsKey(req.getString("OCID")))
                    return answer(404, "Class not found");
                return list(attendance.getOrDefault(req.getString("OCID"), new JSONArray()), "");
            case "AddBBBOnlineMeeting": {
                day(req.getString("MeetingDate"));
                String id = String.valueOf(meetings.size() + 1);
                meetings.put(id, req.put("MeetingID", id).put("JitsiMeetingID", id).put("Status", "0"));
                return answer(200, "Meeting added successfully");
            }
            case "GetBBBOnlineMeetings":
                return list(new JSONArray(meetings.values()), "meeting-");
            case "StartBBBOnlineMeeting":
            case "JoinBBBOnlineMeeting":
            case "UpdateBBBOnlineMeeting": {
                JSONObject m = meetings.get(req.optString("ID", req.optString("OCID", req.optString("MeetingID"))));
                if (m == null)
                    return answer(404, "Meeting not found");
                if (call.startsWith("Update")) {
                    m.put("Status", "2");
                    return answer(200, "Meeting ended");
                }
                if (call.startsWith("Start"))
                    m.put("Status", "1");
                else if (!m.getString("Status").equals("1"))
                    return answer(404, "Meeting has not started");
                return answer(200, "Success").put("Data", base + "live/meeting/" + m.getString("MeetingID"));
            }
            default:
                return null;
        }
    }

    /** AddFile and SendMail: multipart/form-data fields, and the file part's bytes. */
    private JSONObject form(String call, String type, String body) throws JSONException {
        JSONObject fields = new JSONObject();
        Pattern name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(part);
            if (split < 0 || !m.find() || m.start() > split)
                continue;
            String value = part.substring(split + 4, part.length() - 2);
            if (m.group(3) != null) {
                fields.put("FileName", m.group(3)).put("Size", value.length()).put("Content", value);
            } else {
                fields.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (call.equals("SendMail")) {
            mails.add(fields.getString("Message"));
            System.out.println("Error report mailed: " + fields.getString("Message"));
            return answer(200, "Mail sent");
        }
        if (!fields.has("FileName"))
            return answer(400, "No file");
        uploads.add(fields);
        return answer(200, "File uploaded").put("Data", fields.getString("FileName") + ", " + fields.getInt("Size") + " bytes");
    }
}
