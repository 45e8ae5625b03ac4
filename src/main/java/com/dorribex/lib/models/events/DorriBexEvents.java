package com.dorribex.lib.models.events;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * An MQTT message on users/<id>/events, read by Gson.
 */
@Keep
public class DorriBexEvents {
    @Keep private List<DorriBexEvent> events = new ArrayList<>();

    public List<DorriBexEvent> getEvents() {
        return events;
    }
}
