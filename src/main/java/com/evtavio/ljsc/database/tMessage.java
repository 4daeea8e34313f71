/*
 * Stores messages as rows of the Messages table through ActiveAndroid and reads two values from
 * the JSON text kept in extraData: a numeric message type, and a target that is either a web
 * address or a product id. Both readers parse extraData again on each call. Each falls back to a
 * default when parsing throws a JSONException or the key is absent.
 */
package com.evtavio.ljsc.database;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@Table(name = "Messages")
public class tMessage extends Model {

    @Column(name = "NotificationId")
    public int notificationId;

    @Column(name = "UserId")
    public int userId;

    @Column(name = "Title")
    public String title;

    @Column(name = "Content")
    public String content;

    @Column(name = "CreatedAt")
    public Date createdAt;

    @Column(name = "Status")
    public int status;

    @Column(name = "ExtraData")
    public String extraData;

    @Column(name = "MessageType")
    public int messageType;

    /**
     * Has no Column annotation, so ActiveAndroid does not store it, and a loaded row starts with
     * it false.
     */
    public boolean isMQ = false;

    public int getType() {
        try {
            JSONTokener parser = new JSONTokener(extraData);
            JSONObject dataJson = (JSONObject)parser.nextValue();
            String type = dataJson.optString("type");
            Log.v("type_msg", type);
            // optString gives an empty string when type is absent, so that case falls through to
            // the default of 1, as a JSON error does.
            if(!type.isEmpty()) return Integer.parseInt(type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 1;
    }

    public String getTypeContent() {
        try {
            JSONTokener parser = new JSONTokener(extraData);
            JSONObject dataJson = (JSONObject)parser.nextValue();
            String pId = dataJson.optString("url");
            if(!pId.isEmpty()){
                if(!pId.toLowerCase(Locale.CHINA).startsWith("http://") && !pId.toLowerCase(Locale.CHINA).startsWith("https://")){
                    pId = "http://" + pId;
                }
                return pId;
            }

            // productid is read only when url is absent or empty, and if neither key has a value
            // the result is an empty string.
            pId =  dataJson.optString("productid");
            if(!pId.isEmpty()) return pId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
