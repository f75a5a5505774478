/*
 * Stands in for the app's server (www.server.example and www.app-server.example, port 9648), which
 * cannot be had: accounts with their synced records, the hold-time prediction and the forum, kept in
 * memory and exchanged as the app's own DTOs through Jackson. Forums and topics come from forum.json;
 * /imquit/help serves the help page, help.html, as it is.
 * StubServer.start() listens on 127.0.0.1:9648 over HTTPS, with the key and certificate of the key
 * store that the tests' JVM trusts (javax.net.ssl.trustStore, made by the build); stop() ends it.
 */
package com.dalrolio.web.imquit.stub;

import com.dalrolio.web.imquit.dto.json.SharedConstant;
import com.dalrolio.web.imquit.dto.json.model.data.JsonAddiction;
import com.dalrolio.web.imquit.dto.json.model.data.JsonEncourage;
import com.dalrolio.web.imquit.dto.json.model.data.JsonHistory;
import com.dalrolio.web.imquit.dto.json.model.data.JsonReason;
import com.dalrolio.web.imquit.dto.json.model.data.VersionsForSync;
import com.dalrolio.web.imquit.dto.json.model.forum.JsonForum;
import com.dalrolio.web.imquit.dto.json.model.forum.JsonTopic;
import com.dalrolio.web.imquit.dto.json.request.data.GuestUploadRequest;
import com.dalrolio.web.imquit.dto.json.request.data.SyncDataRequest;
import com.dalrolio.web.imquit.dto.json.request.data.UploadDataRequest;
import com.dalrolio.web.imquit.dto.json.response.data.CreateGuestAndUploadDataResponse;
import com.dalrolio.web.imquit.dto.json.response.data.GetHoldTimeLRThetasResponse;
import com.dalrolio.web.imquit.dto.json.response.data.RestoreResponse;
import com.dalrolio.web.imquit.dto.json.response.data.SyncDataResponse;
import com.dalrolio.web.imquit.dto.json.response.data.UploadDataResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every request goes through the synchronized handle, so accounts, replaced and the server id
 * counter are touched by only one request, or one records call, at a time.
 */
public class StubServer {

    public static final int PORT = 9648;

    // Records of one identifier, each table keyed by server id
    static class Account {
        /**
         * Tree maps keep each table in ascending server id order, the order restoreData and the
         * unlisted part of syncData give records in.
         */
        final TreeMap<Long, JsonAddiction> addictions = new TreeMap<>();
        final TreeMap<Long, JsonReason> reasons = new TreeMap<>();
        final TreeMap<Long, JsonHistory> histories = new TreeMap<>();
        final TreeMap<Long, JsonEncourage> encourages = new TreeMap<>();
        /**
         * Starts at 0 and rises by one for each upload that created, edited or deleted anything,
         * however many records it touched.
         */
        int changeNumber;
    }

    // Layout of forum.json: the forums, and each forum's topics under its id
    public static class ForumData {
        public List<JsonForum> forums;
        /**
         * Jackson reads the JSON object's keys into Long, so a forum id posted as a number finds
         * its list here.
         */
        public Map<Long, List<JsonTopic>> topics;
    }

    // A refused request: 403 for an identifier, with the header the app reads, if any; 404 for a path
    static class Denied extends Exception {
        /**
         * 403 or 404; handle sends it with a "refused" body.
         */
        final int status;
        final String header;
        final String value;

        Denied(int status, String header, String value) {
            this.status = status;
            this.header = header;
            this.value = value;
        }
    }

    /**
     * Action dates carry no zone; thetas reads them as UTC and uses only differences between them,
     * so the zone chosen does not change a hold time.
     */
    private static final DateTimeFormatter ACTION_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Active identifiers only; newIdentifier moves an account object to its new key rather than
     * copying it.
     */
    private final Map<String, Account> accounts = new HashMap<>();
    /**
     * Nothing removes an identifier from here, so it stays refused with the old-id header and
     * newId never hands it out again.
     */
    private final Set<String> replaced = new HashSet<>();
    private final Random random = new Random();
    private final ForumData forum;
    private final byte[] helpPage;
    private final HttpsServer http;
    /**
     * One counter for every account and all four record kinds, so a server id is unique across the
     * server; the first record stored gets 1.
     */
    private long nextServerId = 1;

    private StubServer() throws Exception {
        // Both resources are read once, from beside this class on the classpath; a missing one
        // gives a null stream and the constructor fails.
        forum = mapper.readValue(StubServer.class.getResourceAsStream("forum.json"), ForumData.class);
        helpPage = StubServer.class.getResourceAsStream("help.html").readAllBytes();
        // Creating the server binds the loopback port at once, so a port in use fails here, before
        // start; backlog 0 leaves the queue length to the system.
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls()));
        // A context matches by path prefix, so every path under /imquit/ reaches handle, which
        // answers unknown ones itself.
        http.createContext("/imquit/", this::handle);
    }

    private static SSLContext tls() throws Exception {
        // Both trust store properties must be set, or getProperty's null fails here; the same file
        // and password serve as the key store, so the file must hold the private key too.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        // No trust managers or random source are given, so the defaults apply.
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    public static StubServer start() throws Exception {
        StubServer server = new StubServer();
        server.http.start();
        return server;
    }

    public void stop() {
        // A delay of 0 closes at once, without waiting for exchanges in progress.
        http.stop(0);
    }

    // What the account holds, as restoreData answers it; null for an identifier that is not active
    public synchronized RestoreResponse records(String identifier) {
        // The lists are fresh, but the records in them are the stored objects, so changing one
        // changes the account.
        Account account = accounts.get(identifier);
        return account == null ? null : restore(account);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer = null;
        String path = exchange.getRequestURI().getPath();
        // Only this exact path; "/imquit/help/" goes through answer and gets 404.
        boolean page = path.equals("/imquit/help");
        try {
            // Only Denied becomes an error status here; any other exception from answer leaves
            // this method before headers are sent.
            answer = page ? null : answer(path, exchange.getRequestBody());
        } catch (Denied denied) {
            status = denied.status;
            // A body, since Volley reads an error answer's body and fails on a missing one
            answer = "refused";
            if (denied.header != null) {
                exchange.getResponseHeaders().set(denied.header, denied.value);
            }
        }
        // A String answer such as an identifier goes out as a quoted JSON string, a change number
        // as a bare number such as 3.
        byte[] body = page ? helpPage : mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", page ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        // The exact length is sent ahead of the body; close below completes the exchange.
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Object answer(String path, InputStream in) throws IOException, Denied {
        switch (path) {
            // The body is a JSON string: empty, the caller's current identifier, or one the server
            // does not hold.
            case "/imquit/user/newIdentifier":
                return newIdentifier(mapper.readValue(in, String.class));
            // Opens an account under a fresh identifier and runs the upload into it in the same
            // request.
            case "/imquit/user/createGuestAndUploadData": {
                CreateGuestAndUploadDataResponse response = new CreateGuestAndUploadDataResponse();
                response.userIdentifier = newId();
                accounts.put(response.userIdentifier, new Account());
                response.uploadDataResponse = upload(accounts.get(response.userIdentifier),
                        mapper.readValue(in, UploadDataRequest.class));
                return response;
            }
            case "/imquit/user/guestUploadData": {
                GuestUploadRequest request = mapper.readValue(in, GuestUploadRequest.class);
                // A guest's own identifier opens an account on first upload; a replaced one is not
                // reopened, so account below refuses it with the old-id header.
                if (!replaced.contains(request.userIdentifier) && !accounts.containsKey(request.userIdentifier)) {
                    accounts.put(request.userIdentifier, new Account());
                }
                return upload(account(request.userIdentifier), request.uploadDataRequest);
            }
            case "/imquit/user/getLastDataChangeNumber":
                return account(mapper.readValue(in, String.class)).changeNumber;
            case "/imquit/user/syncData": {
                SyncDataRequest request = mapper.readValue(in, SyncDataRequest.class);
                Account account = account(request.userIdentifier);
                SyncDataResponse response = new SyncDataResponse();
                // changed appends to these as it meets ids the account no longer holds, so they
                // must exist before the calls.
                response.removedAddictionServerSideIds = new ArrayList<>();
                response.removedReasonServerSideIds = new ArrayList<>();
                response.removedHistoryServerSideIds = new ArrayList<>();
                response.removedEncourageServerSideIds = new ArrayList<>();
                response.changedAddictions = changed(account.addictions, request.addictionVersions, response.removedAddictionServerSideIds);
                response.changedReasons = changed(account.reasons, request.reasonVersions, response.removedReasonServerSideIds);
                response.changedHistories = changed(account.histories, request.historyVersions, response.removedHistoryServerSideIds);
                response.changedEncourages = changed(account.encourages, request.encourageVersions, response.removedEncourageServerSideIds);
                return response;
            }
            case "/imquit/user/restoreData":
                return restore(account(mapper.readValue(in, String.class)));
            case "/imquit/user/getHoldTimeLRThetasV2":
                return thetas(account(mapper.readValue(in, String.class)));
            case "/imquit/forum/getAllForums":
                return forum.forums;
            case "/imquit/forum/getTopicsInForum": {
                List<JsonTopic> topics = forum.topics.get(mapper.readValue(in, Long.class));
                // A forum id that forum.json does not list gets an empty list, not a 404.
                return topics == null ? Collections.emptyList() : topics;
            }
            default:
                throw new Denied(404, null, null);
        }
    }

    private Account account(String identifier) throws Denied {
        // Checked first, so the app can tell an identifier that was replaced from one the server
        // never held, which gets a bare 403.
        if (replaced.contains(identifier)) {
            throw new Denied(403, SharedConstant.RESPONSE_HEADER_IS_OLD_ID, "yes");
        }
        Account account = accounts.get(identifier);
        if (account == null) {
            throw new Denied(403, null, null);
        }
        return account;
    }

    private String newId() {
        // Five symbols from 32, with no I, O, 0 or 1, give 32^5 = 33,554,432 identifiers.
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder id = new StringBuilder();
        while (id.length() < 5) {
            id.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        String result = id.toString();
        // A clash with an active or replaced identifier draws again, by recursion.
        return accounts.containsKey(result) || replaced.contains(result) ? newId() : result;
    }

    // "" opens an empty account; an active identifier moves its account to a new one and is
    // replaced; any other gets an empty account whose identifier goes back in X-newIdentifier.
    private String newIdentifier(String old) throws Denied {
        // Trace: old "" gives an empty account under the new id and a 200; an active "ABCDE" moves
        // its records to the new id and joins replaced; an unknown or already replaced one finds
        // nothing to remove, gets a fresh account and a 403.
        String id = newId();
        Account account = old.isEmpty() ? null : accounts.remove(old);
        // Stored before the throw below, so the identifier sent in the header is already active
        // when the 403 arrives.
        accounts.put(id, account == null ? new Account() : account);
        if (account != null) {
            replaced.add(old);
        } else if (!old.isEmpty()) {
            throw new Denied(403, SharedConstant.RESPONSE_HEADER_NEW_ID, id);
        }
        return id;
    }

    private UploadDataResponse upload(Account account, UploadDataRequest request) {
        UploadDataResponse response = new UploadDataResponse();
        // Deleting an addiction deletes its histories
        if (request.deletedAddictionServerSideIds != null) {
            for (Long serverId : request.deletedAddictionServerSideIds) {
                final JsonAddiction addiction = account.addictions.get(serverId);
                if (addiction != null) {
                    account.histories.values().removeIf(history -> addiction.client_side_id.equals(history.addiction_id));
                }
            }
        }
        // Each later store is joined with |=, which always evaluates its right side, so all four
        // tables are stored even after a change is seen.
        boolean changed = store(account.addictions, request.createdAddictions, request.editedAddictions,
                request.deletedAddictionServerSideIds, response.createdAddictionServerSideIds);
        changed |= store(account.reasons, request.createdReasons, request.editedReasons,
                request.deletedReasonServerSideIds, response.createdReasonServerSideIds);
        changed |= store(account.histories, request.createdHistories, request.editedHistories,
                request.deletedHistoryServerSideIds, response.createdHistoryServerSideIds);
        changed |= store(account.encourages, request.createdEncourages, request.editedEncourages,
                request.deletedEncourageServerSideIds, response.createdEncourageServerSideIds);
        if (changed) {
            // An upload of ten records raises the number by 1; one that changes nothing leaves it.
            account.changeNumber++;
        }
        return response;
    }

    // Created records get a new server id and version 0, edited ones replace theirs with the version
    // raised by 1, deleted ones go. createdIds maps each created client id to its server id.
    private <T> boolean store(TreeMap<Long, T> rows, List<T> created, List<T> edited, List<Long> deleted,
                              Map<Integer, Long> createdIds) {
        boolean changed = false;
        for (T record : created == null ? Collections.<T>emptyList() : created) {
            // Example: the first two records created on a fresh server get 1 and 2, whichever
            // account or table they go to.
            long serverId = nextServerId++;
            field(record, "server_side_id", serverId);
            field(record, "server_side_version", 0);
            rows.put(serverId, record);
            // client_side_id is read as an Integer, so every record type must declare it so; a
            // client id sent twice keeps only the later server id in the map.
            createdIds.put((Integer) field(record, "client_side_id"), serverId);
            changed = true;
        }
        for (T record : edited == null ? Collections.<T>emptyList() : edited) {
            // An edit for a server id this table does not hold is skipped and is no change.
            T old = rows.get(field(record, "server_side_id"));
            if (old != null) {
                // The client's record replaces the stored one whole, with the version raised: 0
                // becomes 1, then 2.
                field(record, "server_side_version", (Integer) field(old, "server_side_version") + 1);
                rows.put((Long) field(record, "server_side_id"), record);
                changed = true;
            }
        }
        // Deletes run after creates and edits, so an id both edited and deleted ends deleted; an
        // id not held changes nothing.
        for (Long serverId : deleted == null ? Collections.<Long>emptyList() : deleted) {
            changed |= rows.remove(serverId) != null;
        }
        return changed;
    }

    // Records whose version differs from the client's or that the client does not list; the ids the
    // client lists that are gone go to removed.
    private <T> List<T> changed(TreeMap<Long, T> rows, VersionsForSync versions, List<Long> removed) {
        // A copy, so what remains after removing every listed id is exactly what the client lacks,
        // while the account stays untouched.
        TreeMap<Long, T> unlisted = new TreeMap<>(rows);
        List<T> changed = new ArrayList<>();
        // The versions array is read at the same index, so it must be at least as long as the ids
        // array.
        for (int i = 0; i < versions.server_side_ids.length; i++) {
            T record = unlisted.remove(versions.server_side_ids[i]);
            if (record == null) {
                removed.add(versions.server_side_ids[i]);
            } else if ((Integer) field(record, "server_side_version") != versions.server_side_versions[i]) {
                changed.add(record);
            }
        }
        // Example: server holds 1 at v0, 2 at v1, 5 at v0; the client lists 1, 2, 3 at v0 each;
        // the answer is record 2 then record 5, and 3 goes to removed.
        changed.addAll(unlisted.values());
        return changed;
    }

    private RestoreResponse restore(Account account) {
        RestoreResponse response = new RestoreResponse();
        response.addictions = new ArrayList<>(account.addictions.values());
        response.reasons = new ArrayList<>(account.reasons.values());
        response.histories = new ArrayList<>(account.histories.values());
        response.encourages = new ArrayList<>(account.encourages.values());
        return response;
    }

    // Per addiction with enough histories: least-squares thetas of hold time (seconds between
    // consecutive actionDates) = t0 + t1*x + t2*x^2, where x is the number of the event ending the
    // period (2..count), so the ongoing period is count + 1 as the app evaluates it.
    private GetHoldTimeLRThetasResponse thetas(Account account) {
        GetHoldTimeLRThetasResponse response = new GetHoldTimeLRThetasResponse();
        for (JsonAddiction addiction : account.addictions.values()) {
            List<Long> times = new ArrayList<>();
            for (JsonHistory history : account.histories.values()) {
                if (addiction.client_side_id.equals(history.addiction_id)) {
                    // actionDate must match the pattern exactly, or parse throws.
                    times.add(LocalDateTime.parse(history.actionDate, ACTION_DATE).toEpochSecond(ZoneOffset.UTC));
                }
            }
            // An addiction with too few histories is left out of the map rather than given thetas.
            if (times.size() < SharedConstant.MIN_HISTORY_SIZE_FOR_PREDICATION) {
                continue;
            }
            // Sorting makes each hold time the gap between neighbouring events, so none is
            // negative.
            Collections.sort(times);
            // Normal equations, then Gauss-Jordan elimination
            double[][] m = new double[3][4];
            // Example: events at 0, 10, 30 and 60 seconds give hold times 10, 20, 30 at x = 2, 3,
            // 4, which fit exactly with thetas -10, 10 and 0.
            for (int k = 1; k < times.size(); k++) {
                double x = k + 1;
                double holdTime = times.get(k) - times.get(k - 1);
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        m[i][j] += Math.pow(x, i + j);
                    }
                    m[i][3] += holdTime * Math.pow(x, i);
                }
            }
            for (int p = 0; p < 3; p++) {
                for (int i = 0; i < 3; i++) {
                    // Each pivot is used as it stands; the pivot row gets factor 0 and keeps its
                    // values, every other row loses its column p entry.
                    double factor = i == p ? 0 : m[i][p] / m[p][p];
                    // Columns before p are already zero outside their own row, so starting at p
                    // skips nothing.
                    for (int j = p; j < 4; j++) {
                        m[i][j] -= factor * m[p][j];
                    }
                }
            }
            // Only the diagonal is left, so each theta is its right-hand side divided by its
            // diagonal entry.
            response.thetas.put(addiction.client_side_id,
                    new double[]{m[0][3] / m[0][0], m[1][3] / m[1][1], m[2][3] / m[2][2]});
        }
        return response;
    }

    // Reads or writes the public field every record type has under the same name
    private static Object field(Object record, String name, Object... value) {
        try {
            // With no value this only reads; with one it sets, then reads back.
            if (value.length > 0) {
                // getField finds public fields only, inherited ones included; set unboxes an
                // Integer into an int field.
                record.getClass().getField(name).set(record, value[0]);
            }
            return record.getClass().getField(name).get(record);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field becomes an unchecked exception; a value of the wrong
            // type gives IllegalArgumentException from set, which passes through as it is.
            throw new IllegalStateException(e);
        }
    }
}
