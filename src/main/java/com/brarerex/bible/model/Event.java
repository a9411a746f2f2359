/*
 * Storm entity mapped to event_table and registered in AppDatabase. Each @Column field becomes a
 * column of that table, and the getters and setters give plain access to the values.
 */
package com.brarerex.bible.model;

import java.io.Serializable;

import ru.noties.storm.anno.Column;
import ru.noties.storm.anno.Table;

/**
 * Implements Serializable, so any field added must be serializable too; the current fields are a
 * long and four Strings.
 */
@Table("event_table")
public class Event implements Serializable{

    @Column
    private long eventId;

    @Column
    private String title;

    @Column
    private String subtitle;


    @Column
    private String detail;

    @Column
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
