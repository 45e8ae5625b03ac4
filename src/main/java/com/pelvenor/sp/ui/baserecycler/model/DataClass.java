/*
 * Pairs any payload with an item type, and converts the payload to a given class by writing it to
 * JSON with Gson and parsing it back.
 */
package com.pelvenor.sp.ui.baserecycler.model;

import com.google.gson.Gson;

public class DataClass {

    private Object object;
    private int itemType;

    public DataClass(Object object, int itemType) {
        this.object = object;
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }

    public Object toResponseModel(Class classname) {

        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(object), classname);
    }
}
