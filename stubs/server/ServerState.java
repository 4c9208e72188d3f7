// The stand-in for the app's API server: its state (seeded from seed.json beside it) and the work of each endpoint.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ServerState {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    final File uploads;
    private final JsonObject data;
    private final Map<String, String> tokens = new HashMap<>();
    private int nextId = 1000;
    private String lang = "2";
    private String root;

    ServerState() throws IOException {
        InputStream in = ServerState.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            in = new FileInputStream("stubs/server/seed.json");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        uploads = Files.createTempDirectory("stand-in-uploads").toFile();
        for (JsonObject user : list(data, "users")) {
            tokens.put(s(user, "token"), s(user, "id"));
            JsonArray settings = new JsonArray();
            for (JsonObject option : list(data, "settings")) {
                settings.add(option.deepCopy());
            }
            user.add("settings", settings);
            for (JsonObject m : list(user, "missions")) {
                m.addProperty("date", LocalDate.now().plusDays(m.get("day").getAsInt()).format(DAY));
                if (!m.has("answers")) {
                    m.add("answers", new JsonObject());
                }
            }
        }
    }

    String page() {
        return s(data, "page");
    }

    synchronized JsonObject handle(String path, ApiServer.Call c) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String token = c.token();
        root = c.root;
        lang = "2";
        JsonObject user;
        if (!token.isEmpty() && !name.equals("login_in.php")) {
            user = user(tokens.get(token));
            if (user == null) {
                JsonObject expired = reply("FAIL", text("session_expired"));
                JsonObject status = new JsonObject();
                status.addProperty("status_code", 2);
                expired.add("token", status);
                return expired;
            }
        } else {
            user = user(c.p(1));
        }
        JsonObject reply;
        try {
            reply = route(name, c, user);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = reply("FAIL", text("bad_request"));
        }
        if (tokens.containsKey(token)) {
            JsonObject status = new JsonObject();
            status.addProperty("status_code", 0);
            status.addProperty("access_token", token);
            reply.add("token", status);
        }
        return reply;
    }

    private JsonObject route(String name, ApiServer.Call c, JsonObject user) {
        switch (name) {
            case "login_in.php":
                lang(c, null, 15);
                return login(c);
            case "send_password_recovery_request.php":
                lang(c, null, 2);
                JsonObject known = userByEmail(c.p(1));
                return known != null ? reply("OK", text("recovery_ok", s(known, "email"))) : reply("FAIL", text("recovery_fail"));
            case "get_contract_data.php":
                lang(c, user, 3);
                JsonObject contract = data.getAsJsonObject("contracts").getAsJsonObject(c.p(2));
                if (contract == null) {
                    return reply("FAIL", text("no_contract"));
                }
                JsonObject inLang = contract.getAsJsonObject(lang);
                return reply(s(inLang, "text"), s(inLang, "title"));
            default:
                break;
        }
        if (user == null) {
            return reply("FAIL", text("no_user"));
        }
        switch (name) {
            case "send_logout_request.php":
                tokens.remove(c.token());
                return reply("OK", text("logout_ok"));
            case "init_scr.php":
                lang(c, user, 4);
                return home(user);
            case "get_missions_data_list.php":
                lang(c, user, 3);
                return missionList(user, "status", c.p(2));
            case "get_selected_date_missions_data_list.php":
                lang(c, user, 3);
                return missionList(user, "date", day(c.p(2)));
            case "get_selected_mission_detail_list.php":
                lang(c, user, 4);
                return missionDetail(mission(user, c.p(2)));
            case "get_selected_mission_question_data_list.php":
                lang(c, user, 4);
                return questions(mission(user, c.p(2)));
            case "send_mission_questions_request.php":
                lang(c, user, 6);
                return sendAnswers(mission(user, c.p(2)), c.p(4));
            case "send_mission_questions_editing_request.php":
                lang(c, user, 4);
                return editAnswers(mission(user, c.p(2)), c.p(3));
            case "get_feedback_data_list.php":
                lang(c, user, 3);
                return feedbackList(mission(user, c.p(2)));
            case "send_feedback_questions_request.php":
                lang(c, user, 6);
                return sendFeedback(mission(user, c.p(2)), c.p(4));
            case "send_mission_media_request.php":
            case "send_mission_media_request_v2.php":
                lang(c, user, 4);
                return upload(mission(user, c.p(2)), c, c.p(6));
            case "send_mission_location_request.php":
                lang(c, user, 6);
                return checkIn(mission(user, c.p(2)), c.p(4), c.p(5));
            case "get_notifications.php":
                lang(c, user, 2);
                return notifications(user);
            case "send_remove_notification_request.php":
                lang(c, user, 3);
                JsonObject note = find(user, "notifications", c.p(2));
                if (note == null) {
                    return reply("FAIL", text("no_notification"));
                }
                user.getAsJsonArray("notifications").remove(note);
                return reply("OK", text("removed"));
            case "get_notification_setting_options.php":
                lang(c, user, 2);
                JsonArray options = new JsonArray();
                for (JsonObject option : list(user, "settings")) {
                    options.add(row(s(option, "title"), s(option, "status"), s(option, "key")));
                }
                return reply(options);
            case "send_notification_setting_option_request.php":
                lang(c, user, 4);
                for (JsonObject option : list(user, "settings")) {
                    if (s(option, "key").equals(c.p(2))) {
                        option.addProperty("status", c.p(3));
                        return reply("OK", text("setting_ok"));
                    }
                }
                return reply("FAIL", text("no_setting"));
            case "get_friends_data_list.php":
                lang(c, user, 3);
                return contacts(user);
            case "get_chat_messages.php":
                lang(c, user, 3);
                return chat(user, contact(user, c.p(5)));
            case "send_chat_message.php":
                lang(c, user, 4);
                return sendChat(user, contact(user, c.p(2)), c.p(3));
            case "get_call_center_messages.php":
                lang(c, user, 3);
                return support(user);
            case "send_call_center_message.php":
                lang(c, user, 4);
                return sendSupport(user, c.p(2), c.p(3));
            case "get_certification_data_list.php":
                lang(c, user, 2);
                return certificates(user);
            case "get_major_data_list.php":
                lang(c, user, 2);
                return rankings(user);
            case "get_report_data_list.php":
                lang(c, user, 2);
                return reports(user);
            case "set_account_settings.php":
                lang(c, user, 0);
                return saveAccount(user, c);
            case "set_profile_image.php":
                lang(c, user, 0);
                if (c.file == null || c.file.length == 0) {
                    return reply("FAIL", text("no_file"), "");
                }
                user.addProperty("avatar", save(c));
                return reply("OK", text("avatar_ok"), url(s(user, "avatar")));
            case "set_password.php":
                lang(c, user, 4);
                if (!s(user, "password").equals(c.p(2))) {
                    return reply("FAIL", text("password_wrong"));
                }
                if (c.p(3).isEmpty()) {
                    return reply("FAIL", text("password_empty"));
                }
                user.addProperty("password", c.p(3));
                return reply("OK", text("password_ok"));
            case "get_period_history_data_list.php":
                lang(c, user, 2);
                return periods(user);
            case "get_director_list.php":
                lang(c, user, 3);
                JsonArray directors = new JsonArray();
                for (JsonObject d : list(data, "directors")) {
                    directors.add(row(s(d, "name"), s(d, "department"), s(d, "detail"), url(s(d, "avatar")), s(d, "id"), ""));
                }
                return reply(directors);
            case "get_apps_data_list.php":
                lang(c, user, 2);
                JsonArray apps = new JsonArray();
                for (JsonElement id : user.getAsJsonArray("apps")) {
                    JsonObject a = find(data, "apps", id.getAsString());
                    apps.add(row(s(a, "id"), s(a, "name"), url(s(a, "icon")), s(a, "description"), url(s(a, "url"))));
                }
                return reply(apps);
            case "get_practical_solution_data_list.php":
                lang(c, user, 2);
                JsonArray solutions = new JsonArray();
                for (JsonObject solution : list(data, "solutions")) {
                    solutions.add(row(s(solution, "id"), s(solution, "title"), s(solution, "detail")));
                }
                return reply(solutions);
            default:
                return reply("FAIL", text("unknown"));
        }
    }

    // ---- sign-in and home

    private JsonObject login(ApiServer.Call c) {
        JsonObject user = userByEmail(c.p(1));
        if (user == null || !s(user, "password").equals(c.p(2))) {
            return reply("FAIL", text("login_fail"));
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, s(user, "id"));
        JsonArray row = row(s(user, "id"), s(user, "name"), s(user, "surname"), s(user, "email"), url(s(user, "avatar")),
                s(user, "phone"), s(user, "birthday"), s(user, "gender"));
        return reply("OK", text("login_ok"), row, token);
    }

    private JsonObject home(JsonObject user) {
        JsonObject home = data.getAsJsonObject("home");
        JsonArray grid = new JsonArray();
        for (JsonObject g : list(home, "grid")) {
            grid.add(row(s(g, "id"), s(g, "title"), url(s(g, "image")), s(g, "key"), "", ""));
        }
        StringBuilder menu = new StringBuilder();
        for (JsonObject m : list(home, "menu")) {
            menu.append(menu.length() > 0 ? "[##]" : "").append(String.join("[#]", s(m, "id"), s(m, "title"), url(s(m, "icon")), s(m, "badge"), s(m, "key")));
        }
        JsonArray banners = new JsonArray();
        JsonArray dates = new JsonArray();
        JsonArray colours = new JsonArray();
        String today = LocalDate.now().format(DAY);
        int todayCount = 0;
        for (JsonObject m : list(user, "missions")) {
            boolean done = s(m, "status").equals("1");
            if (!done) {
                banners.add(row(s(m, "id"), s(m, "name"), s(m, "type"), url(s(m, "image")),
                        s(m, "detail").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim(), s(m, "date")));
                todayCount += s(m, "date").equals(today) ? 1 : 0;
            }
            dates.add(s(m, "date"));
            colours.add(done ? "4CAF50" : "FF9800");
        }
        int unread = 0;
        for (JsonObject n : list(user, "notifications")) {
            unread += n.get("read").getAsBoolean() ? 0 : 1;
        }
        List<JsonObject> ranked = ranked();
        String points = String.valueOf(points(user));
        String doneCount = String.valueOf(done(list(user, "missions")));
        JsonArray summary = new JsonArray();
        summary.add(row("1", text("summary_points"), points, "", ""));
        summary.add(row("2", text("summary_done"), doneCount, String.valueOf(list(user, "missions").size()), ""));
        return reply(grid, s(user, "name") + " " + s(user, "surname"), points, String.valueOf(ranked.indexOf(user) + 1), doneCount,
                url("page.html"), "1", menu.toString(), banners, dates, colours, summary, "0",
                text("day_text", todayCount), String.valueOf(ranked.size()), String.valueOf(unread));
    }

    // ---- missions

    private JsonObject missionList(JsonObject user, String field, String value) {
        JsonArray rows = new JsonArray();
        for (JsonObject m : list(user, "missions")) {
            if (s(m, field).equals(value)) {
                rows.add(row(s(m, "name"), url(s(m, "image")), s(m, "type"), s(m, "date"), s(m, "time"), s(m, "points"),
                        s(m, "id"), s(m, "name"), givenAnswers(m), s(m, "status")));
            }
        }
        return reply(rows, String.valueOf(rows.size()));
    }

    // [question id, question, answer] of a done mission; [] while it is pending (the app then opens the detail).
    private JsonArray givenAnswers(JsonObject m) {
        JsonArray rows = new JsonArray();
        if (s(m, "status").equals("1")) {
            for (JsonObject q : list(m, "questions")) {
                String answer = s(m.getAsJsonObject("answers"), s(q, "id"));
                for (JsonElement option : q.getAsJsonArray("options")) {
                    if (option.getAsJsonArray().get(0).getAsString().equals(answer)) {
                        answer = option.getAsJsonArray().get(1).getAsString();
                    }
                }
                rows.add(row(s(q, "id"), s(q, "title"), answer.isEmpty() ? "0" : answer));
            }
        }
        return rows;
    }

    private JsonObject missionDetail(JsonObject m) {
        if (m == null) {
            return reply("FAIL", text("no_mission"));
        }
        return reply(s(m, "detail"), s(m, "message"));
    }

    private JsonObject questions(JsonObject m) {
        if (m == null) {
            return reply("FAIL", text("no_mission"), "", "", "");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject q : list(m, "questions")) {
            rows.add(row(s(q, "id"), s(q, "type"), s(q, "title"), q.getAsJsonArray("options"), s(q, "extra")));
        }
        String video = m.has("video") ? url(s(m, "video")) : "";
        String html = video.isEmpty() ? "" : "<html><body style=\"margin:0;background:#000\"><video width=\"100%\" controls autoplay src=\""
                + video + "\"></video><p style=\"color:#fff\">" + s(m, "name") + "</p></body></html>";
        return reply(rows, html, video, s(m, "video_source"));
    }

    private JsonObject sendAnswers(JsonObject m, String payload) {
        if (m == null || s(m, "status").equals("1")) {
            return reply("FAIL", text(m == null ? "no_mission" : "mission_done"), "");
        }
        Map<String, String> given = new HashMap<>();
        for (String[] entry : entries(payload)) {
            if (entry.length > 3) {
                given.put(entry[0], entry[3]);
            }
        }
        for (JsonObject q : list(m, "questions")) {
            String answer = given.get(s(q, "id"));
            if (answer == null || answer.isEmpty() || answer.equals("0")) {
                return reply("FAIL", text("answers_missing"), "");
            }
        }
        for (Map.Entry<String, String> e : given.entrySet()) {
            m.getAsJsonObject("answers").addProperty(e.getKey(), e.getValue());
        }
        m.addProperty("status", "1");
        return reply("OK", text("mission_ok", s(m, "points")), url("img/gift.png"));
    }

    private JsonObject editAnswers(JsonObject m, String payload) {
        if (m == null) {
            return reply("FAIL", text("no_mission"));
        }
        for (String[] entry : entries(payload)) {
            if (entry.length > 1 && find(m, "questions", entry[0]) != null) {
                m.getAsJsonObject("answers").addProperty(entry[0], entry[1]);
            }
        }
        return reply("OK", text("edit_ok"));
    }

    private JsonObject feedbackList(JsonObject m) {
        if (m == null) {
            return reply("FAIL", text("no_mission"));
        }
        JsonArray rows = new JsonArray();
        for (JsonObject q : list(data, "feedback")) {
            rows.add(row(s(q, "id"), s(q, "title"), q.getAsJsonArray("options")));
        }
        return reply(rows);
    }

    private JsonObject sendFeedback(JsonObject m, String payload) {
        if (m == null) {
            return reply("FAIL", text("no_mission"));
        }
        JsonObject feedback = new JsonObject();
        for (String[] entry : entries(payload)) {
            if (entry.length > 2 && !entry[2].isEmpty() && !entry[2].equals("0")) {
                JsonObject answer = new JsonObject();
                answer.addProperty("note", entry[1]);
                answer.addProperty("rating", entry[2]);
                feedback.add(entry[0], answer);
            }
        }
        for (JsonObject q : list(data, "feedback")) {
            if (!feedback.has(s(q, "id"))) {
                return reply("FAIL", text("answers_missing"));
            }
        }
        m.add("feedback", feedback);
        return reply("OK", text("feedback_ok"));
    }

    private JsonObject upload(JsonObject m, ApiServer.Call c, String mediaType) {
        if (m == null || s(m, "status").equals("1")) {
            return reply("FAIL", text(m == null ? "no_mission" : "mission_done"), "");
        }
        if (c.file == null || c.file.length == 0) {
            return reply("FAIL", text("no_file"), "");
        }
        m.addProperty("media", save(c));
        m.addProperty("media_type", mediaType);
        m.addProperty("status", "1");
        return reply("OK", text("upload_ok"), url("img/gift.png"));
    }

    private JsonObject checkIn(JsonObject m, String lat, String lng) {
        if (m == null || !m.has("place")) {
            return reply("FAIL", text(m == null ? "no_mission" : "not_checkin"), "");
        }
        if (s(m, "status").equals("1")) {
            return reply("FAIL", text("mission_done"), "");
        }
        JsonObject place = m.getAsJsonObject("place");
        double la1 = Math.toRadians(Double.parseDouble(lat));
        double la2 = Math.toRadians(place.get("lat").getAsDouble());
        double dLa = la2 - la1;
        double dLo = Math.toRadians(place.get("lng").getAsDouble() - Double.parseDouble(lng));
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        long metres = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
        int radius = place.get("radius").getAsInt();
        if (metres > radius) {
            return reply("FAIL", text("checkin_far", metres, radius), "");
        }
        JsonObject at = new JsonObject();
        at.addProperty("lat", lat);
        at.addProperty("lng", lng);
        m.add("checkin", at);
        m.addProperty("status", "1");
        return reply("OK", text("mission_ok", s(m, "points")), url("img/gift.png"));
    }

    // ---- notifications, chat, support

    private JsonObject notifications(JsonObject user) {
        JsonArray rows = new JsonArray();
        for (JsonObject n : list(user, "notifications")) {
            String link = url(s(n, "link").isEmpty() ? "page.html" : s(n, "link"));
            rows.add(row(s(n, "id"), s(n, "title"), s(n, "date"), s(n, "body"), s(n, "body") + "[-]" + link, link));
            n.addProperty("read", true);
        }
        return reply(rows);
    }

    private JsonObject contact(JsonObject user, String id) {
        for (JsonElement e : user.getAsJsonArray("contacts")) {
            if (e.getAsString().equals(id)) {
                return user(id);
            }
        }
        return null;
    }

    private JsonObject contacts(JsonObject user) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : user.getAsJsonArray("contacts")) {
            JsonObject peer = user(e.getAsString());
            int unread = 0;
            for (JsonObject msg : list(data, "messages")) {
                unread += s(msg, "from").equals(s(peer, "id")) && s(msg, "to").equals(s(user, "id")) && !msg.get("read").getAsBoolean() ? 1 : 0;
            }
            rows.add(row(s(peer, "name") + " " + s(peer, "surname"), s(peer, "about"), String.valueOf(unread), url(s(peer, "avatar")),
                    s(peer, "city"), s(peer, "id")));
        }
        return reply(rows);
    }

    private JsonObject chat(JsonObject user, JsonObject peer) {
        if (peer == null) {
            return reply("FAIL", text("no_contact"), "", "", "0");
        }
        JsonArray rows = new JsonArray();
        String lastId = "0";
        for (JsonObject msg : list(data, "messages")) {
            boolean mine = s(msg, "from").equals(s(user, "id")) && s(msg, "to").equals(s(peer, "id"));
            boolean theirs = s(msg, "from").equals(s(peer, "id")) && s(msg, "to").equals(s(user, "id"));
            if (mine || theirs) {
                rows.add(row(mine ? "2" : "1", s(msg, "date"), ApiServer.encrypt(s(msg, "text"))));
                lastId = s(msg, "id");
                if (theirs) {
                    msg.addProperty("read", true);
                }
            }
        }
        return reply(rows, s(peer, "name") + " " + s(peer, "surname"), url(s(peer, "avatar")), s(peer, "city"), lastId);
    }

    private JsonObject sendChat(JsonObject user, JsonObject peer, String body) {
        if (peer == null || body.trim().isEmpty()) {
            return reply("FAIL", text(peer == null ? "no_contact" : "empty_message"));
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("id", nextId++);
        msg.addProperty("from", s(user, "id"));
        msg.addProperty("to", s(peer, "id"));
        msg.addProperty("date", now());
        msg.addProperty("text", body);
        msg.addProperty("read", false);
        data.getAsJsonArray("messages").add(msg);
        return reply("OK", text("sent"));
    }

    private JsonObject support(JsonObject user) {
        JsonArray messages = user.getAsJsonArray("support");
        if (messages.size() == 0) {
            JsonObject greeting = new JsonObject();
            greeting.addProperty("id", String.valueOf(nextId++));
            greeting.addProperty("side", "1");
            greeting.addProperty("date", now());
            greeting.addProperty("text", text("support_greeting"));
            messages.add(greeting);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject msg : list(user, "support")) {
            rows.add(row(s(msg, "side"), s(msg, "date"), ApiServer.encrypt(s(msg, "text"))));
        }
        JsonObject desk = data.getAsJsonObject("support");
        return reply(rows, "C" + s(user, "id"), s(desk, "phone"), s(desk, "info"), s(messages.get(messages.size() - 1).getAsJsonObject(), "id"));
    }

    private JsonObject sendSupport(JsonObject user, String conversation, String body) {
        if (!conversation.equals("C" + s(user, "id")) || body.trim().isEmpty()) {
            return reply("FAIL", text(body.trim().isEmpty() ? "empty_message" : "no_conversation"));
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("id", String.valueOf(nextId++));
        msg.addProperty("side", "2");
        msg.addProperty("date", now());
        msg.addProperty("text", body);
        user.getAsJsonArray("support").add(msg);
        return reply("OK", text("sent"));
    }

    // ---- certificates, rankings, reports, periods

    private JsonObject certificates(JsonObject user) {
        JsonArray rows = new JsonArray();
        for (JsonObject cert : list(user, "certificates")) {
            JsonObject out = cert.deepCopy();
            for (String key : new String[]{"image", "image1", "image2", "image3"}) {
                out.addProperty(key, url(s(cert, key)));
            }
            out.addProperty("name_surname", s(user, "name") + " " + s(user, "surname"));
            rows.add(out);
        }
        return reply(rows);
    }

    private List<JsonObject> ranked() {
        List<JsonObject> users = list(data, "users");
        users.sort((a, b) -> points(b) - points(a));
        return users;
    }

    private JsonArray rankRow(JsonObject user, int rank) {
        List<JsonObject> missions = list(user, "missions");
        int done = done(missions);
        return row(s(user, "id"), s(user, "name") + " " + s(user, "surname"), url(s(user, "avatar")), String.valueOf(points(user)),
                (missions.isEmpty() ? 0 : done * 100 / missions.size()) + "%", String.valueOf(done), String.valueOf(rank), s(user, "city"));
    }

    private JsonObject rankings(JsonObject user) {
        List<JsonObject> ranked = ranked();
        JsonArray rows = new JsonArray();
        for (int i = 0; i < ranked.size(); i++) {
            rows.add(rankRow(ranked.get(i), i + 1));
        }
        return reply(rows, row(rankRow(user, ranked.indexOf(user) + 1)), data.getAsJsonArray("rank_info").get(lang.equals("1") ? 0 : 1).getAsString(), "OK");
    }

    private JsonObject report(String title, String subtitle, List<JsonObject> missions) {
        int questions = 0;
        int answered = 0;
        for (JsonObject m : missions) {
            for (JsonObject q : list(m, "questions")) {
                questions++;
                answered += m.getAsJsonObject("answers").has(s(q, "id")) ? 1 : 0;
            }
        }
        double task = missions.isEmpty() ? 0 : done(missions) * 100.0 / missions.size();
        double question = questions == 0 ? 0 : answered * 100.0 / questions;
        JsonObject row = new JsonObject();
        row.addProperty("title", title);
        row.addProperty("title1", subtitle);
        row.addProperty("title2", done(missions) + " / " + missions.size());
        row.addProperty("title_task", text("report_tasks"));
        row.addProperty("task_rate", String.format(java.util.Locale.ROOT, "%.1f", task));
        row.addProperty("title_question", text("report_questions"));
        row.addProperty("question_rate", String.format(java.util.Locale.ROOT, "%.1f", question));
        row.addProperty("general_rate", String.format(java.util.Locale.ROOT, "%.1f", (task + question) / 2));
        return row;
    }

    private JsonObject reports(JsonObject user) {
        JsonArray rows = new JsonArray();
        rows.add(report(text("report_general"), text("report_all"), list(user, "missions")));
        for (JsonObject period : list(data, "periods")) {
            List<JsonObject> missions = inPeriod(user, period);
            if (!missions.isEmpty()) {
                rows.add(report(s(period, "title"), periodDates(period), missions));
            }
        }
        return reply(rows);
    }

    private JsonObject periods(JsonObject user) {
        JsonArray rows = new JsonArray();
        for (JsonObject period : list(data, "periods")) {
            List<JsonObject> missions = inPeriod(user, period);
            int done = done(missions);
            int points = 0;
            for (JsonObject m : missions) {
                points += s(m, "status").equals("1") ? Integer.parseInt(s(m, "points")) : 0;
            }
            rows.add(row(s(period, "title"), periodDates(period), text("period_detail", done, missions.size(), points),
                    !missions.isEmpty() && done == missions.size() ? "1" : "0", s(period, "id"), ""));
        }
        return reply(rows);
    }

    private List<JsonObject> inPeriod(JsonObject user, JsonObject period) {
        String from = LocalDate.now().plusDays(period.get("from").getAsInt()).format(DAY);
        String to = LocalDate.now().plusDays(period.get("to").getAsInt()).format(DAY);
        List<JsonObject> missions = new ArrayList<>();
        for (JsonObject m : list(user, "missions")) {
            if (s(m, "date").compareTo(from) >= 0 && s(m, "date").compareTo(to) <= 0) {
                missions.add(m);
            }
        }
        return missions;
    }

    private String periodDates(JsonObject period) {
        return LocalDate.now().plusDays(period.get("from").getAsInt()).format(DAY) + " - "
                + LocalDate.now().plusDays(period.get("to").getAsInt()).format(DAY);
    }

    // ---- account

    private JsonObject saveAccount(JsonObject user, ApiServer.Call c) {
        JsonObject other = userByEmail(c.p(4));
        if (other != null && other != user) {
            return reply("FAIL", text("email_taken"));
        }
        String[] keys = {"name", "surname", "email", "phone", "birthday", "gender"};
        for (int i = 0; i < keys.length; i++) {
            user.addProperty(keys[i], c.p(i + 2));
        }
        return reply("OK", text("account_ok"));
    }

    // ---- helpers

    private String save(ApiServer.Call c) {
        String name = (nextId++) + "-" + (c.fileName.isEmpty() ? "upload.bin" : c.fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
        try {
            Files.write(new File(uploads, name).toPath(), c.file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return "files/" + name;
    }

    private void lang(ApiServer.Call c, JsonObject user, int param) {
        String value = c.p(param);
        if (value.equals("1") || value.equals("2")) {
            lang = value;
            if (user != null) {
                user.addProperty("lang", value);
            }
        } else if (user != null && user.has("lang")) {
            lang = s(user, "lang");
        }
    }

    private String text(String key, Object... args) {
        return String.format(data.getAsJsonObject("texts").getAsJsonArray(key).get(lang.equals("1") ? 0 : 1).getAsString(), args);
    }

    private String url(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : root + "/" + path;
    }

    private static String now() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date());
    }

    // A day the app sends (yyyy/MM/dd, yyyy-MM-dd, dd.MM.yyyy, dd/MM/yyyy or epoch millis) as yyyy/MM/dd.
    private static String day(String value) {
        if (value.trim().matches("\\d{10,}")) {
            return Instant.ofEpochMilli(Long.parseLong(value.trim())).atZone(ZoneId.systemDefault()).toLocalDate().format(DAY);
        }
        List<Integer> parts = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(value);
        while (m.find()) {
            parts.add(Integer.parseInt(m.group()));
        }
        if (parts.size() < 3) {
            return value;
        }
        boolean yearFirst = parts.get(0) > 31;
        return String.format("%04d/%02d/%02d", yearFirst ? parts.get(0) : parts.get(2), parts.get(1), yearFirst ? parts.get(2) : parts.get(0));
    }

    private static List<String[]> entries(String payload) {
        List<String[]> entries = new ArrayList<>();
        for (String entry : payload.split("\\[##\\]")) {
            entries.add(entry.split("\\[#\\]", -1));
        }
        return entries;
    }

    private static int done(List<JsonObject> missions) {
        int done = 0;
        for (JsonObject m : missions) {
            done += s(m, "status").equals("1") ? 1 : 0;
        }
        return done;
    }

    private static int points(JsonObject user) {
        int points = 0;
        for (JsonObject m : list(user, "missions")) {
            points += s(m, "status").equals("1") ? Integer.parseInt(s(m, "points")) : 0;
        }
        return points;
    }

    private JsonObject user(String id) {
        for (JsonObject user : list(data, "users")) {
            if (s(user, "id").equals(id)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject user : list(data, "users")) {
            if (s(user, "email").equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject mission(JsonObject user, String id) {
        return find(user, "missions", id);
    }

    private static JsonObject find(JsonObject parent, String key, String id) {
        for (JsonObject o : list(parent, key)) {
            if (s(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static List<JsonObject> list(JsonObject parent, String key) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : parent.getAsJsonArray(key)) {
            items.add(e.getAsJsonObject());
        }
        return items;
    }

    private static String s(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // A JSON array of the given strings and JSON values, as the app reads a row by position.
    private static JsonArray row(Object... values) {
        JsonArray row = new JsonArray();
        for (Object v : values) {
            row.add(v instanceof JsonElement ? (JsonElement) v : new JsonPrimitive(String.valueOf(v)));
        }
        return row;
    }

    // {"part1": .., "part2": .., ...} in the order given.
    private static JsonObject reply(Object... parts) {
        JsonObject reply = new JsonObject();
        for (int i = 0; i < parts.length; i++) {
            reply.add("part" + (i + 1), parts[i] instanceof JsonElement ? (JsonElement) parts[i] : new JsonPrimitive(String.valueOf(parts[i])));
        }
        return reply;
    }
}
