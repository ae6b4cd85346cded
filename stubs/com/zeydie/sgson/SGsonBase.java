// Stand-in for SGson's SGsonBase: JSON to and from objects, handing on to Gson.
package com.zeydie.sgson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

public class SGsonBase {
    public static SGsonBase create() {
        return new SGsonBase();
    }

    /** Fills the given object from the JSON. */
    @SuppressWarnings("unchecked")
    public <T> T fromJsonToObject(final String json, final T object) {
        final Gson gson = new GsonBuilder().registerTypeAdapter(object.getClass(), (InstanceCreator<T>) type -> object).create();
        return gson.fromJson(json, (Class<T>) object.getClass());
    }

    public String fromObjectToJson(final Object object) {
        return new Gson().toJson(object);
    }
}
