/*
 * Each save reads the user's JSON array from the private preferences file "group_send_records"
 * (keyed by userUid, "[]" when absent), appends one record, trims it and writes it back with
 * apply().
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The broadcasts sent from this device, per user: each message body with its type and time, the newest 50 kept. */
public class GroupSendRecordManager {
    private static final GroupSendRecordManager INSTANCE = new GroupSendRecordManager();
    private static final int KEPT = 50;

    public static GroupSendRecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two saves cannot read the same array and then overwrite each other's
     * record.
     */
    public synchronized void saveRecord(String userUid, String body, int mtype) {
        SharedPreferences prefs = Utils.getApp().getSharedPreferences("group_send_records", Context.MODE_PRIVATE);
        JsonArray records = JsonParser.parseString(prefs.getString(userUid, "[]")).getAsJsonArray();
        JsonObject record = new JsonObject();
        record.addProperty("body", body);
        record.addProperty("mtype", mtype);
        record.addProperty("time", System.currentTimeMillis());
        records.add(record);
        // The oldest record sits at index 0, so trimming from the front keeps the newest KEPT;
        // with 51 records, one is removed.
        while (records.size() > KEPT) {
            records.remove(0);
        }
        prefs.edit().putString(userUid, records.toString()).apply();
    }
}
