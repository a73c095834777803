/*
 * Holds one permission name and whether it was granted, and turns it into a JSON object with keys
 * "Id" and "Allowed". On JSONException it prints the stack trace and returns the object as filled
 * so far.
 */
package com.renririo.permissions;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionResult
{
    public String Id;
    public boolean Allowed;

    public PermissionResult(String id, boolean allowed)
    {
        Id = id;
        Allowed = allowed;
    }

    public JSONObject ToJsonObject()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("Id", Id);
            jsonObject.put("Allowed", Allowed);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
