package com.brarerex.bible.model;

import java.io.Serializable;

import ru.noties.storm.a.b_2;
import ru.noties.storm.a.j;

/**
 * Listed in the class array that AppDatabase passes when it creates its database. Implements
 * Serializable, so an instance can travel through Java serialization with all five fields.
 */
@j(a = "event_table")
public class Event implements Serializable{

    @b_2
    private long eventId;

    @b_2
    private String title;

    @b_2
    private String subtitle;


    @b_2
    private String detail;

    @b_2
    private String note;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {

        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {

        return subtitle;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {

        return detail;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {

        return note;
    }
}
