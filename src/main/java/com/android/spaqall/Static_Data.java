/*
 * Static fields shared across the process, each with a starting value: flags are false, strings
 * are empty, the id is zero and the social type is follow.
 */
package com.android.spaqall;

import org.json.JSONObject;

public class Static_Data {
    static Boolean is_someone_chat = false;
    static E_Social_types e_social_types=E_Social_types.follow;
    static Boolean is_redeem = false;
    static Boolean is_from_public = false;
    static Boolean Profile_is_show_notify = false, RateClickFromProfile = false;
    static String use_lancode = "";
    static ChatRoom End_Room;
    static int move_msg_id = 0;
    static String Chat_Status="";
    static JSONObject jo_Updated_Room;
}
