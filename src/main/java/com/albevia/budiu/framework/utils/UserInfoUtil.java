/*
 * Persists one user record as JSON in the app's private files directory, and keeps a logged-in
 * flag that is just the existence of a separate empty marker file. saveUserInfo wraps the Gson
 * tree under a "data" key, writes it to a temporary sibling and moves that onto the real file;
 * getUserInfo reads the same path and unwraps "data". getUserInfo returns null for a null context,
 * an empty file or any parse failure. The marker file's content is never written or read.
 */
package com.albevia.budiu.framework.utils;

import android.content.Context;
import android.text.TextUtils;

import com.albevia.budiu.app.bean.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

public class UserInfoUtil
{
    private static final String TAG = UserInfoUtil.class.getSimpleName();
    private static String appdataname = "BudiuButton";

    public static void saveUserInfo(Context context, UserInfo user_info)
    {
        // A null user_info writes nothing and leaves any earlier saved record in place.
        if (user_info != null)
        {
            JsonObject data = new JsonObject();
            try
            {
                Gson gson = new Gson();
                JsonElement json = gson.toJsonTree(user_info, UserInfo.class);
                // Stored as {"data": {...}}; getUserInfo reads the record back from this same key.
                data.add("data", json);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // getUserInfo builds the identical path, so the two methods must stay in step.
            String file_name = context.getFilesDir().getAbsolutePath() + File.separator + "user_info";
            String name = file_name + "_tmp";
            // The text goes to the "_tmp" sibling first, and FileUtil.moveFile then takes it to
            // the user_info name.
            FileUtil.writeFile(name, data.toString());
            FileUtil.moveFile(name, file_name);
        }
    }

    public static UserInfo getUserInfo(Context context)
    {
        UserInfo info = null;
        if (context == null)
            return info;
        String file_name = context.getFilesDir().getAbsolutePath() + File.separator + "user_info";
        String result = FileUtil.readFile(file_name);
        // TextUtils.isEmpty covers both null and "", so either ends here with null and no parse is
        // attempted.
        if (TextUtils.isEmpty(result))
            return info;
        try
        {
            JsonParser parser = new JsonParser();
            // The cast throws if the top-level JSON is not an object; the catch below turns that,
            // and any Gson error, into a null result.
            JsonObject obj = (JsonObject) parser.parse(result);
            Gson gson = new Gson();
            // If there is no "data" key, obj.get returns null and Gson's fromJson returns null for
            // a null element.
            info = gson.fromJson(obj.get("data"), UserInfo.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    public static boolean isUserLogined(Context context)
    {
        boolean logined = false;
        if (context != null)
        {
            String file_name = context.getFilesDir().getAbsolutePath() + File.separator + "user_logined";
            File file = new File(file_name);
            // Only existence counts; the file's size and content are ignored.
            if (file.exists())
                logined = true;
        }
        return logined;
    }

    public static void setUserLogined(Context context, boolean logined)
    {
        if (context != null)
        {
            String file_name = context.getFilesDir().getAbsolutePath() + File.separator + "user_logined";
            File file = new File(file_name);
            // Four cases: it exists and logined is false, so it is deleted; it exists and logined
            // is true, no change; it is missing and logined is true, it is created; it is missing
            // and logined is false, no change.
            if (file.exists())
            {
                if (logined == false)
                    file.delete();
            }
            else if (logined)
            {
                try
                {
                    file.createNewFile();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
