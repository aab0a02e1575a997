/*
 * Part of the stand-in for the organisation's backend (see BackendServer): the data it keeps in
 * memory, as named tables of records, seeded from stubs/backend-data.json with what other programs
 * make in the real system (reference lists, volunteers and their records, administrators'
 * approvals).
 */
package com.velnoto.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;

public class BackendData {

    /** Where the seed file is; the system property backend.data names another one. */
    public static final String SEED = "stubs/backend-data.json";

    private JSONObject tables;

    public static BackendData load() throws IOException {
        BackendData data = new BackendData();
        data.reload();
        return data;
    }

    /** Forgets every change and takes the seed file's records again. */
    public synchronized void reload() throws IOException {
        Path path = Paths.get(System.getProperty("backend.data", SEED));
        tables = JSON.parseObject(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
    }

    /**
     * The picture of an image host's path ("UploadFiles/<Folder>/<file>"): one the app uploaded (a
     * record of any table with that FileName and its Base64 ImageData), else the seed's file of
     * that path beside the seed file; null when there is neither.
     */
    public byte[] picture(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        for (String table : new ArrayList<>(tables.keySet())) {
            for (JSONObject row : table(table)) {
                if (name.equals(row.getString("FileName")) && row.getString("ImageData") != null) {
                    return Base64.getMimeDecoder().decode(row.getString("ImageData"));
                }
            }
        }
        Path file = Paths.get(System.getProperty("backend.data", SEED)).resolveSibling(path);
        return name.isEmpty() || !Files.isRegularFile(file) ? null : Files.readAllBytes(file);
    }

    /** The records of a table, made empty when the table is new. */
    public List<JSONObject> table(String name) {
        JSONArray rows = tables.getJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            tables.put(name, rows);
        }
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            list.add(rows.getJSONObject(i));
        }
        return list;
    }

    /** The first record of a table whose field has the given value (compared as text), or null. */
    public JSONObject find(String name, String field, Object value) {
        for (JSONObject row : table(name)) {
            if (String.valueOf(row.get(field)).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    public List<JSONObject> where(String name, Predicate<JSONObject> test) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : table(name)) {
            if (test.test(row)) {
                list.add(row);
            }
        }
        return list;
    }

    public List<JSONObject> where(String name, String field, Object value) {
        return where(name, row -> String.valueOf(row.get(field)).equals(String.valueOf(value)));
    }

    /** Adds a record, giving it the next number of its id field when it has none. */
    public JSONObject insert(String name, String idField, JSONObject row) {
        if (row.get(idField) == null || row.getString(idField).isEmpty()) {
            int max = 0;
            for (JSONObject other : table(name)) {
                try {
                    max = Math.max(max, Integer.parseInt(other.getString(idField)));
                } catch (NumberFormatException ignored) {
                }
            }
            row.put(idField, String.valueOf(max + 1));
        }
        table(name);
        tables.getJSONArray(name).add(row);
        return row;
    }

    public boolean delete(String name, String field, Object value) {
        table(name);
        return tables.getJSONArray(name).removeIf(o -> String.valueOf(((JSONObject) o).get(field)).equals(String.valueOf(value)));
    }

    /** An error reply in the shape of the app's ErrorMessageModel. */
    public static JSONObject error(int type, String info) {
        JSONObject e = new JSONObject(true);
        e.put("ErrorType", type);
        e.put("ErrorInfo", info);
        return e;
    }
}
