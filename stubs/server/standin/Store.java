// Stand-in for the app's back end (SOAP services and plain HTTP hosts), for runs and tests here.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The data in memory: tables of JSON rows (all values strings), loaded from data.json. */
public class Store {
    public static final String DATA_FILE = "stubs/server/standin/data.json";

    public final JsonObject db;
    /** Last captcha/SMS text per account, as the app sent it. */
    public final Map<String, String> captchas = new HashMap<>();
    /** Uploaded files by "host/path". */
    public final Map<String, byte[]> files = new HashMap<>();
    private int serial;

    public Store(String path) throws IOException {
        Reader r = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8);
        try {
            db = JsonParser.parseReader(r).getAsJsonObject();
        } finally {
            r.close();
        }
    }

    public JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    public List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** Rows whose fields equal the given values: where("carts", "MemberId", id, "CartType", "1"). */
    public List<JsonObject> where(String table, String... fieldValues) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows(table)) {
            boolean ok = true;
            for (int i = 0; i + 1 < fieldValues.length; i += 2) {
                ok &= s(o, fieldValues[i]).equals(fieldValues[i + 1]);
            }
            if (ok) {
                out.add(o);
            }
        }
        return out;
    }

    public JsonObject find(String table, String... fieldValues) {
        List<JsonObject> l = where(table, fieldValues);
        return l.isEmpty() ? null : l.get(0);
    }

    public JsonObject add(String table, JsonObject row) {
        table(table).add(row);
        return row;
    }

    public void remove(String table, JsonObject row) {
        table(table).remove(row);
    }

    public void removeWhere(String table, String... fieldValues) {
        for (JsonObject o : where(table, fieldValues)) {
            remove(table, o);
        }
    }

    public JsonObject member(String account) {
        if (account == null || account.isEmpty()) {
            return null;
        }
        JsonObject m = find("members", "MemberTel", account);
        return m != null ? m : find("members", "MemberEmail", account);
    }

    public String defaults(String key) {
        return s(db.getAsJsonObject("defaults"), key);
    }

    public synchronized String nextSerial() {
        return String.format("%04d", ++serial % 10000);
    }

    public static String s(JsonObject o, String field) {
        if (o == null || !o.has(field) || o.get(field).isJsonNull()) {
            return "";
        }
        return o.get(field).getAsString();
    }

    public static String guid() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
