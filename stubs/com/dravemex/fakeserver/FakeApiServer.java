/*
 * Stand-in for the app's REST server, which cannot be reached from tests. Tests start it in-process
 * (new FakeApiServer().start(0)); it can also be started by hand with main. It uses only the JDK
 * HttpServer and Gson, binds 127.0.0.1 only, and keeps its data in memory: every instance loads
 * a fresh copy of seed.json from this package.
 */
package com.dravemex.fakeserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class FakeApiServer {

    private static final int PAGE_SIZE = 10;
    private static final String API = "/api/v2";

    private final Gson mGson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Object mLock = new Object();
    private final Seed mDb;
    /** token -> user id of a live session */
    private final Map<String, Long> mSessions = new HashMap<>();
    /** pending failNext entries: path part, status, message */
    private final List<String[]> mFailures = new ArrayList<>();
    private long mNextId = 1000;
    private HttpServer mServer;

    public FakeApiServer() {
        try (InputStream in = FakeApiServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the classpath next to FakeApiServer");
            mDb = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                    .fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Binds 127.0.0.1 on the given port (0 = any free port) and returns the bound port. */
    public int start(int port) {
        try {
            mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mServer.createContext("/", this::handle);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** The next request whose path contains pathPart answers status with {"errors":[messages...]}. */
    public void failNext(String pathPart, int status, String... messages) {
        synchronized (mLock) {
            mFailures.add(new String[]{pathPart, String.valueOf(status), String.join("\n", messages)});
        }
    }

    public void setExhibitorAndroidVersion(String version) {
        synchronized (mLock) {
            mDb.exhibitorAndroidVersion = version;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int bound = new FakeApiServer().start(port);
        System.out.println("Fake API server listening on http://127.0.0.1:" + bound);
    }

    // HTTP plumbing

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            Req r = new Req(exchange, mGson);
            synchronized (mLock) {
                takeFailure(r.path);
                body = route(r);
            }
        } catch (ApiError e) {
            status = e.mStatus;
            body = map("errors", Arrays.asList(e.getMessage().split("\n")));
        } catch (RuntimeException e) {
            status = 500;
            body = map("errors", Collections.singletonList("Server error: " + e));
        }
        byte[] bytes = mGson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void takeFailure(String path) {
        for (Iterator<String[]> it = mFailures.iterator(); it.hasNext(); ) {
            String[] f = it.next();
            if (path.contains(f[0])) {
                it.remove();
                throw new ApiError(Integer.parseInt(f[1]), f[2]);
            }
        }
    }

    private Object route(Req r) {
        // sessions, open endpoints
        if (r.is("POST", API + "/sessions")) return login(r);
        if (r.is("POST", API + "/forgot_password")) return forgotPassword(r);
        if (r.is("GET", API + "/device_versions/android_device_version")) {
            return ok(map("visitor_android_version", mDb.visitorAndroidVersion,
                    "exhibitor_android_version", mDb.exhibitorAndroidVersion), "App versions");
        }
        if (r.is("DELETE", API + "/sessions")) {
            me(r);
            mSessions.remove(r.token);
            return ok(null, "Signed out successfully");
        }
        // users
        if (r.is("GET", API + "/users/current_user_details")) return ok(userJson(me(r)), "User details");
        if (r.is("PATCH", API + "/users/reset_password")) return resetPassword(r);
        if (r.is("PATCH", API + "/users/*")) return updateUser(r);
        if (r.is("GET", API + "/users/*/user_detail")) {
            me(r);
            return ok(visitor(r.arg(0)).profile, "Profile");
        }
        if (r.is("GET", API + "/users/*/visitor_detail") || r.is("GET", API + "/users/*/scan_capture_visitor_detail")) {
            return visitorDetail(r);
        }
        // events, visitors, scans
        if (r.is("GET", API + "/exhibitor/events")) return events(r);
        if (r.is("GET", API + "/visitor/events/*/all_visitor")) return visitors(r, true);
        if (r.is("GET", API + "/exhibitor/events/*")) return visitors(r, false);
        if (r.is("POST", API + "/exhibitor/events/*/scan_qr_code")) return scanQrCode(r);
        if (r.is("PATCH", API + "/exhibitor/scans/*")) return updateScan(r);
        if (r.is("PATCH", API + "/exhibitor/scans/*/capture_scan_details")) return captureScanDetails(r);
        if (r.is("GET", API + "/exhibitor/events/*/get_interested_in")) {
            User me = me(r);
            Interest in = interest(owner(me), myEvent(me, r.arg(0)).id);
            return ok(in == null ? "" : in.interestedIn, "Interests");
        }
        if (r.is("PATCH", API + "/exhibitor/events/*/save_interested_in")) return saveInterests(r);
        if (r.is("GET", API + "/visitor/events/*/event_resources")) return resources(r);
        // tags
        if (r.is("GET", API + "/exhibitor/tags/manage_tags")) return manageTags(r);
        if (r.is("GET", API + "/exhibitor/tags/tag_listing")) return tagListing(r);
        if (r.is("POST", API + "/exhibitor/tags/create_new_tag")) return createTag(r);
        if (r.is("POST", API + "/exhibitor/tags")) return addScanTag(r);
        if (r.is("DELETE", API + "/exhibitor/tags/remove_scan_tag")) return removeScanTag(r);
        if (r.is("PATCH", API + "/exhibitor/tags/*")) return renameTag(r);
        if (r.is("DELETE", API + "/exhibitor/tags/*")) return deleteTag(r);
        // sub-users
        if (r.is("GET", API + "/exhibitor/sub_users")) return subUsers(r);
        if (r.is("GET", API + "/exhibitor/sub_users/event_listing")) return ok(subUserEvents(mainExhibitor(r), null), "Events");
        if (r.is("POST", API + "/exhibitor/sub_users/create_new_sub_user")) return saveSubUser(r, null);
        if (r.is("PATCH", API + "/exhibitor/sub_users/*/edit_sub_user_details")) return saveSubUser(r, r.arg(0));
        if (r.is("GET", API + "/exhibitor/sub_users/*/get_sub_user_details")) return subUserDetails(r);
        if (r.is("DELETE", API + "/exhibitor/sub_users/*")) return deleteSubUser(r);
        // contact cards and contact book
        if (r.is("GET", API + "/contact_cards")) {
            ContactCard card = contactCard(me(r).id);
            if (card == null) throw new ApiError(404, "Contact card not found");
            return ok(cardJson(card), "Contact card");
        }
        if (r.is("POST", API + "/contact_cards")) return saveContactCard(r, true);
        if (r.is("PATCH", API + "/contact_cards")) return saveContactCard(r, false);
        if (r.is("GET", API + "/exhibitor/contact_book")) return contactBook(r);
        if (r.is("GET", API + "/contact_cards/exhibitor_event_dropdown")) return contactEvents(r);
        throw new ApiError(404, "No such endpoint: " + r.method + " " + r.path);
    }

    // sessions and users

    private Object login(Req r) {
        if (!"exhibitor_app".equals(r.get("application_type"))) throw new ApiError(422, "Unsupported application type");
        User u = userByEmail(r.get("email"));
        String password = r.get("password");
        if (u == null || password == null || !password.equals(u.password) || !"exhibitor".equals(u.role)) {
            throw new ApiError(401, "Invalid email or password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(token, u.id);
        Map<String, Object> answer = ok(userJson(u), "Signed in successfully");
        answer.put("access_token", token);
        return answer;
    }

    private Object forgotPassword(Req r) {
        String email = required(r, "email", "Email");
        if (userByEmail(email) == null) throw new ApiError(404, "No account found with that email");
        return ok(null, "Password reset instructions have been sent to " + email);
    }

    private Object resetPassword(Req r) {
        User me = me(r);
        String newPassword = r.get("new_password");
        if (r.get("old_password") == null || !r.get("old_password").equals(me.password)) {
            throw new ApiError(422, "Old password is incorrect");
        }
        if (newPassword == null || newPassword.length() < 6) {
            throw new ApiError(422, "Password is too short (minimum is 6 characters)");
        }
        if (!newPassword.equals(r.get("new_password_confirmation"))) {
            throw new ApiError(422, "Password confirmation doesn't match Password");
        }
        me.password = newPassword;
        return ok(null, "Password changed successfully");
    }

    /** Form fields come from a Gson dump of UserModel: ids as "12.0", flags as "true" are ignored. */
    private Object updateUser(Req r) {
        User me = me(r);
        if (toLong(r.arg(0)) != me.id) throw new ApiError(403, "You can only edit your own profile");
        if (r.get("id") != null && !r.get("id").equals(String.valueOf(me.id))) throw new ApiError(422, "Id is invalid");
        if (r.get("first_name") != null && r.get("first_name").trim().isEmpty()) {
            throw new ApiError(422, "First name can't be blank");
        }
        String email = r.get("email");
        if (email != null && !email.equalsIgnoreCase(me.email)) {
            checkNewEmail(email);
            me.email = email.trim();
        }
        me.firstName = r.get("first_name", me.firstName);
        me.lastName = r.get("last_name", me.lastName);
        me.jobTitle = r.get("job_title", me.jobTitle);
        me.phone = r.get("phone", me.phone);
        me.organizationName = r.get("organization_name", me.organizationName);
        me.profilePicture = r.get("profile_picture", me.profilePicture);
        me.profileUpdated = true;
        return ok(userJson(me), "Profile updated successfully");
    }

    // events, visitors, scans

    private Object events(Req r) {
        User me = me(r);
        List<Object> rows = new ArrayList<>();
        for (long id : eventIds(me)) {
            Event e = event(id);
            rows.add(map("id", e.id, "name", e.name, "venue", e.venue, "status", e.status,
                    "start_date", e.startDate, "end_date", e.endDate));
        }
        if (rows.isEmpty()) return ok(null, "You have not been invited to any events yet");
        return ok(page(rows, r), "Events");
    }

    /** all = the event's registered visitors; otherwise the visitors this exhibitor scanned there. */
    private Object visitors(Req r, boolean all) {
        User me = me(r);
        long owner = owner(me);
        Event event = myEvent(me, r.arg(0));
        List<Object> rows = new ArrayList<>();
        if (all) {
            for (User v : mDb.users) {
                if ("visitor".equals(v.role) && v.eventIds.contains(event.id)) {
                    Scan s = scanOf(owner, event.id, v.id);
                    if (matches(v, s == null ? Collections.<Long>emptyList() : s.tagIds, r)) rows.add(visitorRow(v, s));
                }
            }
        } else {
            boolean shortlistOnly = bool(r.get("shortlist"));
            for (Scan s : scansNewestFirst()) {
                if (s.exhibitorId == owner && s.eventId == event.id && (!shortlistOnly || s.shortlist == 1)) {
                    User v = user(s.visitorId);
                    if (matches(v, s.tagIds, r)) rows.add(visitorRow(v, s));
                }
            }
        }
        Interest interest = interest(owner, event.id);
        return ok(map("count", rows.size(), "interested_in", interest == null ? "" : interest.interestedIn,
                "users", page(rows, r)), "Visitors");
    }

    private Object scanQrCode(Req r) {
        User me = me(r);
        Event event = myEvent(me, r.arg(0));
        if (!"published".equals(event.status)) throw new ApiError(422, event.name + " is not live, visitors can't be scanned");
        boolean existed = scanOf(owner(me), event.id, toLong(r.get("visitor_id"))) != null;
        Scan s = scanFor(me, r.arg(0), r.get("visitor_id"));
        return ok(scanJson(s), existed ? "Visitor was already scanned" : "Visitor scanned successfully");
    }

    /** Shortlist and/or note. An unknown scan id (e.g. 0) with visitor_id and event_id creates the scan. */
    private Object updateScan(Req r) {
        User me = me(r);
        Scan s = ownScan(owner(me), r.arg(0));
        if (s == null) {
            if (r.get("visitor_id") == null || r.get("event_id") == null) throw new ApiError(404, "Scan not found");
            s = scanFor(me, r.get("event_id"), r.get("visitor_id"));
        }
        if (r.get("shortlist") != null) s.shortlist = bool(r.get("shortlist")) ? 1 : 0;
        if (r.get("note") != null) s.note = r.get("note");
        return ok(scanJson(s), "Scan updated successfully");
    }

    /** Saves the note and replaces the scan's tags with tags[i][id] / tags[i][name] (id "" = new tag). */
    private Object captureScanDetails(Req r) {
        User me = me(r);
        long owner = owner(me);
        Scan s = ownScan(owner, r.arg(0));
        if (s == null) throw new ApiError(404, "Scan not found");
        List<Long> tagIds = new ArrayList<>();
        for (int i = 0; r.get("tags[" + i + "][id]") != null || r.get("tags[" + i + "][name]") != null; i++) {
            String id = r.get("tags[" + i + "][id]");
            Tag tag = id == null || id.isEmpty() ? tagByName(owner, s.eventId, r.get("tags[" + i + "][name]")) : ownTag(owner, id);
            if (!tagIds.contains(tag.id)) tagIds.add(tag.id);
        }
        s.tagIds = tagIds;
        s.note = r.get("note", s.note);
        return ok(null, "Visitor details saved successfully");
    }

    private Object visitorDetail(Req r) {
        User me = me(r);
        long owner = owner(me);
        User v = visitor(r.arg(0));
        Event event = myEvent(me, r.get("event_id"));
        Scan s = ownScan(owner, r.get("scan_id"));
        if (s == null || s.visitorId != v.id || s.eventId != event.id) s = scanOf(owner, event.id, v.id);
        List<Long> selected = s == null ? Collections.<Long>emptyList() : s.tagIds;
        List<Object> tags = new ArrayList<>();
        List<Object> dropDown = new ArrayList<>();
        for (Tag t : mDb.tags) {
            if (selected.contains(t.id)) tags.add(tagJson(t));
            // The whole event's tags, chosen ones included: the app leaves out the chosen ones itself.
            if (t.exhibitorId == owner && (t.eventId == null || t.eventId == event.id)) dropDown.add(tagJson(t));
        }
        Map<String, Object> detail = map("id", v.id, "first_name", v.firstName, "last_name", v.lastName, "image", v.image,
                "job_title", v.jobTitle, "organization_name", v.organizationName, "note", s == null ? "" : s.note,
                "major", v.major, "shortlist", s == null ? 0 : s.shortlist, "visitor_shortlist", s == null ? 0 : s.shortlist,
                "profile", v.profile, "tags", tags, "tag_dropdown_listing", dropDown);
        return ok(detail, "Visitor details");
    }

    private Object saveInterests(Req r) {
        User me = me(r);
        Event event = myEvent(me, r.arg(0));
        String value = r.get("interested_in", "");
        Interest in = interest(owner(me), event.id);
        if (in == null) {
            in = new Interest();
            in.exhibitorId = owner(me);
            in.eventId = event.id;
            mDb.interests.add(in);
        }
        in.interestedIn = value;
        return ok(value, "Interests saved successfully");
    }

    private Object resources(Req r) {
        Event event = myEvent(me(r), r.arg(0));
        String audience = r.get("audience");
        List<Object> rows = new ArrayList<>();
        for (JsonObject res : mDb.resources) {
            String resAudience = text(res, "audience");
            if (String.valueOf(event.id).equals(text(res, "event_id")) && "published".equals(text(res, "status"))
                    && (audience == null || audience.equalsIgnoreCase(resAudience) || "ALL".equals(resAudience))) {
                rows.add(res);
            }
        }
        return ok(rows, "Resources");
    }

    // tags

    /** exhibitor_id (an invitation id from tag_exhibitors) narrows the list to that event's tags. */
    private Object manageTags(Req r) {
        User me = me(r);
        long owner = owner(me);
        String exhibitorId = r.get("exhibitor_id", "");
        Long eventFilter = null;
        List<Object> exhibitors = new ArrayList<>();
        for (long eventId : eventIds(me)) {
            Invitation inv = invitation(owner, eventId);
            exhibitors.add(map("event_id", String.valueOf(eventId), "exhibitor_id", String.valueOf(inv.id),
                    "exhibitor_organization", user(owner).organizationName + " - " + event(eventId).name));
            if (String.valueOf(inv.id).equals(exhibitorId)) eventFilter = eventId;
        }
        if (!exhibitorId.isEmpty() && eventFilter == null) throw new ApiError(404, "Exhibitor not found");
        List<Object> rows = new ArrayList<>();
        for (int i = mDb.tags.size() - 1; i >= 0; i--) {
            Tag t = mDb.tags.get(i);
            if (t.exhibitorId == owner && (eventFilter == null || eventFilter.equals(t.eventId))) rows.add(tagJson(t));
        }
        return ok(map("count", rows.size(), "tags", page(rows, r), "tag_exhibitors", exhibitors), "Tags");
    }

    /** event_id "" lists all the exhibitor's tags, otherwise that event's tags plus the general ones. */
    private Object tagListing(Req r) {
        User me = me(r);
        String eventId = r.get("event_id", "");
        Long event = eventId.isEmpty() ? null : myEvent(me, eventId).id;
        List<Object> rows = new ArrayList<>();
        for (Tag t : mDb.tags) {
            if (t.exhibitorId == owner(me) && (event == null || t.eventId == null || t.eventId.equals(event))) rows.add(tagJson(t));
        }
        return ok(rows, "Tags");
    }

    private Object createTag(Req r) {
        User me = me(r);
        String name = required(r, "name", "Tag name");
        checkTagName(owner(me), name, null);
        String eventId = r.get("event_id", "");
        Tag tag = newTag(owner(me), name, eventId.isEmpty() ? null : myEvent(me, eventId).id);
        return ok(tagJson(tag), "Tag created successfully");
    }

    private Object renameTag(Req r) {
        User me = me(r);
        Tag tag = ownTag(owner(me), r.arg(0));
        String name = required(r, "name", "Tag name");
        checkTagName(owner(me), name, tag);
        tag.name = name;
        return ok(tagJson(tag), "Tag updated successfully");
    }

    private Object deleteTag(Req r) {
        Tag tag = ownTag(owner(me(r)), r.arg(0));
        mDb.tags.remove(tag);
        for (Scan s : mDb.scans) s.tagIds.remove(Long.valueOf(tag.id));
        return ok(null, "Tag deleted successfully");
    }

    /** Tags a visitor by tag name in an event, creating the scan and/or the tag when missing. */
    private Object addScanTag(Req r) {
        User me = me(r);
        Scan s = scanFor(me, r.get("event_id"), r.get("visitor_id"));
        Tag tag = tagByName(owner(me), s.eventId, required(r, "name", "Tag name"));
        if (s.tagIds.contains(tag.id)) throw new ApiError(422, "This visitor already has the tag " + tag.name);
        s.tagIds.add(tag.id);
        return ok(tagJson(tag), "Tag added successfully");
    }

    private Object removeScanTag(Req r) {
        User me = me(r);
        Scan s = scanOf(owner(me), myEvent(me, r.get("event_id")).id, toLong(r.get("visitor_id")));
        if (s == null || !s.tagIds.remove(Long.valueOf(toLong(r.get("tag_id"))))) {
            throw new ApiError(404, "This visitor does not have that tag");
        }
        return ok(null, "Tag removed successfully");
    }

    // sub-users

    private Object subUsers(Req r) {
        User me = mainExhibitor(r);
        List<Object> rows = new ArrayList<>();
        for (int i = mDb.users.size() - 1; i >= 0; i--) {
            User u = mDb.users.get(i);
            if (Objects.equals(u.parentId, me.id)) {
                rows.add(map("id", u.id, "first_name", u.firstName, "last_name", u.lastName, "email", u.email));
            }
        }
        return ok(map("count", rows.size(), "users", page(rows, r)), "Sub users");
    }

    /** The exhibitor's events; participating marks those of subUser (none when null). */
    private List<Object> subUserEvents(User me, User subUser) {
        List<Object> rows = new ArrayList<>();
        for (long id : eventIds(me)) {
            rows.add(map("id", id, "name", event(id).name, "participating", subUser != null && subUser.eventIds.contains(id)));
        }
        return rows;
    }

    private Object subUserDetails(Req r) {
        User me = mainExhibitor(r);
        User u = ownSubUser(me, r.arg(0));
        return ok(map("id", u.id, "first_name", u.firstName, "last_name", u.lastName, "email", u.email,
                "events", subUserEvents(me, u)), "Sub user");
    }

    /** Creates a sub-user (id null; email required and unique) or edits one. New ones sign in with secret123. */
    private Object saveSubUser(Req r, String id) {
        User me = mainExhibitor(r);
        User u = id == null ? new User() : ownSubUser(me, id);
        String firstName = required(r, "first_name", "First name");
        List<Long> eventIds = new ArrayList<>();
        for (Long eventId : idList(r.get("event_ids"))) {
            if (!eventIds(me).contains(eventId)) throw new ApiError(422, "Unknown event " + eventId);
            eventIds.add(eventId);
        }
        if (eventIds.isEmpty()) throw new ApiError(422, "Select at least one event");
        if (id == null) {
            String email = required(r, "email", "Email");
            checkNewEmail(email);
            u.id = mNextId++;
            u.role = "exhibitor";
            u.email = email;
            u.password = "secret123";
            u.exhibitorSubUser = true;
            u.profileUpdated = true;
            u.parentId = me.id;
            u.organizationName = me.organizationName;
            mDb.users.add(u);
        }
        u.firstName = firstName;
        u.lastName = r.get("last_name", u.lastName);
        u.eventIds = eventIds;
        return ok(null, id == null ? "Sub user created successfully" : "Sub user updated successfully");
    }

    private Object deleteSubUser(Req r) {
        User u = ownSubUser(mainExhibitor(r), r.arg(0));
        mDb.users.remove(u);
        mSessions.values().removeIf(v -> v == u.id);
        return ok(null, "Sub user deleted successfully");
    }

    // contact card and contact book

    private Object saveContactCard(Req r, boolean create) {
        User me = me(r);
        ContactCard card = contactCard(me.id);
        if (create && card != null) throw new ApiError(422, "Contact card already exists");
        if (!create && card == null) throw new ApiError(404, "Contact card not found");
        JsonObject body = r.json == null ? new JsonObject() : r.json;
        String email = text(body, "email");
        if (email == null || email.trim().isEmpty()) throw new ApiError(422, "Email can't be blank");
        if (create) {
            card = new ContactCard();
            card.userId = me.id;
            mDb.contactCards.add(card);
        }
        card.firstName = text(body, "first_name");
        card.lastName = text(body, "last_name");
        card.email = email;
        card.designation = text(body, "designation");
        card.contactNumber = text(body, "contact_number");
        return ok(cardJson(card), create ? "Contact card created successfully" : "Contact card updated successfully");
    }

    /** Every visitor the exhibitor scanned, newest scan first; tag_ids matches tags of any of their scans. */
    private Object contactBook(Req r) {
        User me = me(r);
        Map<Long, List<Long>> tagsByVisitor = new LinkedHashMap<>();
        for (Scan s : scansNewestFirst()) {
            if (s.exhibitorId == owner(me) && eventIds(me).contains(s.eventId)) {
                tagsByVisitor.computeIfAbsent(s.visitorId, k -> new ArrayList<>()).addAll(s.tagIds);
            }
        }
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Long, List<Long>> e : tagsByVisitor.entrySet()) {
            User v = user(e.getKey());
            if (matches(v, e.getValue(), r)) {
                rows.add(map("id", v.id, "first_name", v.firstName, "last_name", v.lastName, "designation", v.jobTitle,
                        "organization_name", v.organizationName, "email", v.email, "image", v.image));
            }
        }
        return ok(map("contact_cards", page(rows, r), "count", rows.size()), "Contacts");
    }

    private Object contactEvents(Req r) {
        User me = me(r);
        long visitorId = visitor(r.get("user_id")).id;
        List<Object> rows = new ArrayList<>();
        for (Scan s : scansNewestFirst()) {
            if (s.exhibitorId == owner(me) && s.visitorId == visitorId && eventIds(me).contains(s.eventId)) {
                rows.add(map("event_id", s.eventId, "scan_id", s.id, "event_name", event(s.eventId).name));
            }
        }
        return ok(rows, "Events");
    }

    // lookups and helpers

    private User me(Req r) {
        Long id = r.token == null ? null : mSessions.get(r.token);
        User u = id == null ? null : findUser(id);
        if (u == null) throw new ApiError(401, "Your session has expired, please sign in again");
        return u;
    }

    private User mainExhibitor(Req r) {
        User me = me(r);
        if (me.exhibitorSubUser) throw new ApiError(403, "Sub users can't manage users");
        return me;
    }

    /** Whose data a user works on: a sub-user shares the main exhibitor's scans and tags. */
    private static long owner(User u) {
        return u.parentId != null ? u.parentId : u.id;
    }

    /** Events a user can see: a main exhibitor's invitations, a sub-user's assigned events. */
    private List<Long> eventIds(User u) {
        if (u.exhibitorSubUser) return u.eventIds;
        List<Long> ids = new ArrayList<>();
        for (Invitation i : mDb.invitations) if (i.userId == u.id) ids.add(i.eventId);
        return ids;
    }

    private Event myEvent(User me, String id) {
        long eventId = toLong(id);
        if (!eventIds(me).contains(eventId)) throw new ApiError(404, "Event not found");
        return event(eventId);
    }

    private Event event(long id) {
        for (Event e : mDb.events) if (e.id == id) return e;
        throw new ApiError(404, "Event not found");
    }

    private Invitation invitation(long userId, long eventId) {
        for (Invitation i : mDb.invitations) if (i.userId == userId && i.eventId == eventId) return i;
        throw new ApiError(404, "Invitation not found");
    }

    private User findUser(long id) {
        for (User u : mDb.users) if (u.id == id) return u;
        return null;
    }

    private User user(long id) {
        User u = findUser(id);
        if (u == null) throw new ApiError(404, "User not found");
        return u;
    }

    private User visitor(String id) {
        User u = findUser(toLong(id));
        if (u == null || !"visitor".equals(u.role)) throw new ApiError(404, "Visitor not found");
        return u;
    }

    private User userByEmail(String email) {
        for (User u : mDb.users) if (email != null && email.trim().equalsIgnoreCase(u.email)) return u;
        return null;
    }

    private void checkNewEmail(String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(422, "Email is invalid");
        if (userByEmail(email) != null) throw new ApiError(422, "Email has already been taken");
    }

    private User ownSubUser(User me, String id) {
        User u = findUser(toLong(id));
        if (u == null || !Objects.equals(u.parentId, me.id)) throw new ApiError(404, "Sub user not found");
        return u;
    }

    private Scan scanOf(long owner, long eventId, long visitorId) {
        for (Scan s : mDb.scans) if (s.exhibitorId == owner && s.eventId == eventId && s.visitorId == visitorId) return s;
        return null;
    }

    private Scan ownScan(long owner, String id) {
        long scanId = toLong(id);
        for (Scan s : mDb.scans) if (s.id == scanId && s.exhibitorId == owner) return s;
        return null;
    }

    /** The exhibitor's scan of a visitor in an event, created when missing. */
    private Scan scanFor(User me, String eventId, String visitorId) {
        Event event = myEvent(me, eventId);
        User v = visitor(visitorId);
        if (!v.eventIds.contains(event.id)) throw new ApiError(422, "This visitor is not registered for " + event.name);
        Scan s = scanOf(owner(me), event.id, v.id);
        if (s == null) {
            s = new Scan();
            s.id = mNextId++;
            s.exhibitorId = owner(me);
            s.eventId = event.id;
            s.visitorId = v.id;
            s.note = "";
            mDb.scans.add(s);
        }
        return s;
    }

    private List<Scan> scansNewestFirst() {
        List<Scan> scans = new ArrayList<>(mDb.scans);
        scans.sort(Comparator.comparingLong((Scan s) -> s.id).reversed());
        return scans;
    }

    private Interest interest(long owner, long eventId) {
        for (Interest i : mDb.interests) if (i.exhibitorId == owner && i.eventId == eventId) return i;
        return null;
    }

    private Tag ownTag(long owner, String id) {
        long tagId = toLong(id);
        for (Tag t : mDb.tags) if (t.id == tagId && t.exhibitorId == owner) return t;
        throw new ApiError(404, "Tag not found");
    }

    /** Tag names are unique per exhibitor (case-insensitive); an unknown name makes a tag for the event. */
    private Tag tagByName(long owner, long eventId, String name) {
        if (name == null || name.trim().isEmpty()) throw new ApiError(422, "Tag name can't be blank");
        for (Tag t : mDb.tags) if (t.exhibitorId == owner && t.name.equalsIgnoreCase(name.trim())) return t;
        return newTag(owner, name.trim(), eventId);
    }

    private void checkTagName(long owner, String name, Tag self) {
        for (Tag t : mDb.tags) {
            if (t != self && t.exhibitorId == owner && t.name.equalsIgnoreCase(name)) {
                throw new ApiError(422, "Tag name has already been taken");
            }
        }
    }

    private Tag newTag(long owner, String name, Long eventId) {
        Tag tag = new Tag();
        tag.id = mNextId++;
        tag.name = name;
        tag.exhibitorId = owner;
        tag.eventId = eventId;
        mDb.tags.add(tag);
        return tag;
    }

    private ContactCard contactCard(long userId) {
        for (ContactCard c : mDb.contactCards) if (c.userId == userId) return c;
        return null;
    }

    /** search_term against name and email; tag_ids (comma list, blanks ignored) needs any one of them. */
    private static boolean matches(User v, List<Long> tagIds, Req r) {
        String term = r.get("search_term", "").trim().toLowerCase(Locale.ROOT);
        String text = (v.firstName + " " + v.lastName + " " + v.email).toLowerCase(Locale.ROOT);
        if (!term.isEmpty() && !text.contains(term)) return false;
        List<Long> wanted = idList(r.get("tag_ids"));
        if (wanted.isEmpty()) return true;
        for (Long id : tagIds) if (wanted.contains(id)) return true;
        return false;
    }

    private static Map<String, Object> userJson(User u) {
        return map("id", u.id, "first_name", u.firstName, "last_name", u.lastName, "email", u.email,
                "job_title", u.jobTitle, "phone", u.phone, "organization_name", u.organizationName,
                "profile_picture", u.profilePicture, "exhibitor_sub_user", u.exhibitorSubUser,
                "profile_updated", u.profileUpdated);
    }

    private static Map<String, Object> visitorRow(User v, Scan s) {
        return map("id", v.id, "scan_user_id", s == null ? 0 : s.id, "first_name", v.firstName, "last_name", v.lastName,
                "major", v.major, "image", v.image, "job_title", v.jobTitle, "organization_name", v.organizationName,
                "shortlist", s == null ? 0 : s.shortlist, "visitor_shortlist", s == null ? 0 : s.shortlist);
    }

    private static Map<String, Object> scanJson(Scan s) {
        return map("id", s.id, "event_id", s.eventId, "visitor_id", s.visitorId, "note", s.note,
                "shortlist", s.shortlist, "visitor_shortlist", s.shortlist);
    }

    private static Map<String, Object> tagJson(Tag t) {
        return map("id", String.valueOf(t.id), "name", t.name, "event_id", t.eventId == null ? "" : String.valueOf(t.eventId));
    }

    private static Map<String, Object> cardJson(ContactCard c) {
        return map("first_name", c.firstName, "last_name", c.lastName, "email", c.email,
                "designation", c.designation, "contact_number", c.contactNumber);
    }

    private static Map<String, Object> ok(Object data, String message) {
        return map("data", data, "message", message);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static <T> List<T> page(List<T> all, Req r) {
        long page = Math.max(1, toLong(r.get("page")));
        int from = (int) Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static String required(Req r, String key, String label) {
        String value = r.get(key);
        if (value == null || value.trim().isEmpty()) throw new ApiError(422, label + " can't be blank");
        return value.trim();
    }

    /** Whole numbers, also as "12.0" (how Gson-dumped forms send them); -1 when absent or not a number. */
    private static long toLong(String s) {
        try {
            return s == null ? -1 : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean bool(String s) {
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    private static List<Long> idList(String commaList) {
        List<Long> ids = new ArrayList<>();
        for (String part : (commaList == null ? "" : commaList).split(",")) if (toLong(part) >= 0) ids.add(toLong(part));
        return ids;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** One request: query and form fields merged into params, a JSON body in json. */
    private static final class Req {
        final String method;
        final String path;
        final String token;
        final Map<String, String> params = new HashMap<>();
        final List<String> args = new ArrayList<>();
        JsonObject json;

        Req(HttpExchange exchange, Gson gson) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            token = exchange.getRequestHeaders().getFirst("Session-Token");
            parseForm(exchange.getRequestURI().getRawQuery());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            try (InputStream in = exchange.getRequestBody()) {
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            }
            String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("json")) {
                try {
                    json = gson.fromJson(body, JsonObject.class);
                } catch (RuntimeException e) {
                    throw new ApiError(400, "Malformed JSON body");
                }
            } else {
                parseForm(body);
            }
        }

        private void parseForm(String raw) throws IOException {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** Matches method and path; each "*" segment is captured into args. */
        boolean is(String m, String pattern) {
            args.clear();
            String[] want = pattern.split("/");
            String[] got = path.split("/");
            if (!method.equals(m) || want.length != got.length) return false;
            for (int i = 0; i < want.length; i++) {
                if (want[i].equals("*")) args.add(got[i]);
                else if (!want[i].equals(got[i])) return false;
            }
            return true;
        }

        String arg(int i) {
            return args.get(i);
        }

        String get(String key) {
            return params.get(key);
        }

        String get(String key, String fallback) {
            return params.containsKey(key) ? params.get(key) : fallback;
        }
    }

    private static final class ApiError extends RuntimeException {
        final int mStatus;

        ApiError(int status, String message) {
            super(message);
            mStatus = status;
        }
    }

    // Seed / in-memory data, read from seed.json with snake_case keys.

    static final class Seed {
        String visitorAndroidVersion;
        String exhibitorAndroidVersion;
        List<User> users = new ArrayList<>();
        List<Event> events = new ArrayList<>();
        List<Invitation> invitations = new ArrayList<>();
        List<Tag> tags = new ArrayList<>();
        List<Scan> scans = new ArrayList<>();
        List<ContactCard> contactCards = new ArrayList<>();
        List<JsonObject> resources = new ArrayList<>();
        List<Interest> interests = new ArrayList<>();
    }

    /** role "exhibitor" (may be a sub-user with parentId) or "visitor"; eventIds = registered / assigned events. */
    static final class User {
        long id;
        String role, email, password, firstName, lastName, jobTitle, phone, organizationName, profilePicture, image, major;
        boolean exhibitorSubUser, profileUpdated;
        Long parentId;
        List<Long> eventIds = new ArrayList<>();
        List<JsonObject> profile = new ArrayList<>();
    }

    static final class Event {
        long id;
        String name, venue, status, startDate, endDate;
    }

    /** An exhibitor's invitation to an event; its id is the exhibitor_id of tag_exhibitors. */
    static final class Invitation {
        long id, userId, eventId;
    }

    /** eventId null = a general tag usable in every event. */
    static final class Tag {
        long id, exhibitorId;
        String name;
        Long eventId;
    }

    static final class Scan {
        long id, exhibitorId, eventId, visitorId;
        String note;
        int shortlist;
        List<Long> tagIds = new ArrayList<>();
    }

    static final class ContactCard {
        long userId;
        String firstName, lastName, email, designation, contactNumber;
    }

    static final class Interest {
        long exhibitorId, eventId;
        String interestedIn;
    }
}
