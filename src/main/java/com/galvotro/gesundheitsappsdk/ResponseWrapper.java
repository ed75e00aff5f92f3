/*
 * Builds each reply as a Gson JsonObject and reparses its text into an org.json JSONObject, the
 * type toJson hands out. toString returns that object's text.
 */
package com.galvotro.gesundheitsappsdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply to the web page: its type and its data, as the JSON object {"messageType": …, "data": …}.
 */
public class ResponseWrapper {

    public enum MessageType {
        SUCCESS,
        ERROR
    }

    protected MessageType messageType;
    protected JsonElement data;

    /**
     * Leaves both fields null, so messageType must be set before toJson, which calls name() on it.
     */
    ResponseWrapper() {
    }

    ResponseWrapper(MessageType messageType, JsonElement data) {
        this.messageType = messageType;
        this.data = data;
    }

    /**
     * A plain message becomes a JSON string primitive, so data serializes as a quoted string.
     */
    ResponseWrapper(MessageType messageType, String message) {
        this(messageType, new JsonPrimitive(message));
    }

    public JSONObject toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("messageType", messageType.name());
        object.add("data", data);
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
