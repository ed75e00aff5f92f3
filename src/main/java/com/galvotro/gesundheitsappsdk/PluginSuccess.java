/*
 * Builds SUCCESS responses whose data is a JsonArray. An arbitrary object becomes one Gson tree
 * element, a Boolean or String becomes one {"response": value} object, and a given array is used
 * as is. The no-argument form gives an empty array.
 */
package com.galvotro.gesundheitsappsdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PluginSuccess extends ResponseWrapper {

    PluginSuccess(Object data){
        this.messageType = ResponseWrapper.MessageType.SUCCESS;
        JsonArray array = new JsonArray();
        Gson gson = (new GsonBuilder()).create();
        // Uses Gson's default settings; a null data object becomes a JSON null element.
        JsonElement element = gson.toJsonTree(data);
        array.add(element);
        this.data = array;

    }

    /**
     * Overload resolution picks the String constructor, so the result is {"response": "<ISHError
     * text>"}.
     */
    PluginSuccess(ISHError ishError) {
        this(ishError.toString());
    }

    public PluginSuccess(Boolean response){
        this.messageType = ResponseWrapper.MessageType.SUCCESS;
        JsonArray array = new JsonArray();
        JsonObject obj = new JsonObject();
        obj.addProperty("response", response);
        array.add(obj);
        this.data = array;
    }

    public PluginSuccess(String content){
        this.messageType = ResponseWrapper.MessageType.SUCCESS;
        JsonArray array = new JsonArray();
        JsonObject obj = new JsonObject();
        obj.addProperty("response", content);
        array.add(obj);
        this.data = array;
    }

    PluginSuccess(JsonArray data){
        super(MessageType.SUCCESS, data);
    }

    public PluginSuccess(){
        super(MessageType.SUCCESS, new JsonArray());
    }


}
