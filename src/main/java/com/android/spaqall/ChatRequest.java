/*
 * Parses one chat request from a JSON object into its ids, creation time, optional requester,
 * responser and open-request objects, and a status enum. The nested User and OpenRequest objects
 * are built only when their keys exist.
 */
package com.android.spaqall;

import org.json.JSONObject;

public class ChatRequest {
    int id;
    int requesterId;
    int responserId;
    User requester;
    User responser;
    OpenRequest OR;
    String createTime;
    E_Status e_status = E_Status.requesting;

    /**
     * id, requesterId, responserId and createTime are required: if any is missing or has the wrong
     * type, the catch is reached first, so the nested objects and status are never read and
     * e_status keeps its prior value.
     */
    void setByJO(JSONObject jb) {
        try {
            id = jb.getInt("id");
            requesterId = jb.getInt("requesterId");
            responserId = jb.getInt("responserId");
            createTime = jb.getString("createTime");

            if (jb.has("requester")) {
                requester = new User();
                requester.setByJO(jb.getJSONObject("requester"));
            }

            if (jb.has("responser")) {
                responser = new User();
                responser.setByJO(jb.getJSONObject("responser"));
            }

            if (jb.has("OR")) {
                OR = new OpenRequest();
                OR.setByJO(jb.getJSONObject("OR"));
            }

            if (jb.has("status")) {
                String st = jb.getString("status");
                switch (st) {
                    case "accepted":
                        e_status = E_Status.accepted;
                        break;
                    case "rejected":
                        e_status = E_Status.rejected;
                        break;
                    case "cancelled":
                        e_status = E_Status.cancelled;
                        break;
                    // Any status text other than the three listed, including an empty string, maps
                    // back to requesting.
                    default:
                        e_status = E_Status.requesting;
                        break;
                }
            }

        } catch (Exception e) {
            All.Logd("018021=>" + e.toString());
        }
    }

    enum E_Status {
        requesting, accepted, rejected, cancelled
    }

}
