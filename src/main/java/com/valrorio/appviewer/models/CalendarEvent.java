/*
 * Parses one event from JSON into fixed fields and formats its time span with DateUtils. Both
 * timestamps go through date(), which turns anything missing or unparseable into null. getDetail
 * builds its format flags from the all-day and abbreviation options.
 */
package com.valrorio.appviewer.models;

import android.content.Context;
import android.text.format.DateUtils;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An event held at a placemark, as the server sends it: {"id", "title", "start_time", "end_time"
 * (ISO 8601 UTC, either may be null), "all_day"}.
 */
public class CalendarEvent {

    private final String id;
    private final String title;
    private final Date startTime;
    private final Date endTime;
    private final boolean allDay;

    public CalendarEvent(JSONObject json) {
        // optString gives "" for a missing id or title, never null.
        id = json.optString("id");
        title = json.optString("title");
        startTime = date(json.optString("start_time", null));
        endTime = date(json.optString("end_time", null));
        // optBoolean gives false when all_day is absent.
        allDay = json.optBoolean("all_day");
    }

    /**
     * A literal "null" text also reads as no date. The pattern needs seconds followed by a literal
     * Z, so a value with fractional seconds or a numeric offset fails to parse and becomes null.
     */
    private static Date date(String text) {
        if (text == null || text.equals("null")) {
            return null;
        }
        // A new formatter is made on each call, since a SimpleDateFormat is not safe to share
        // across threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public boolean isAllDay() {
        return allDay;
    }

    /** When it is held, in the device's format: the date (and times unless all day), abbreviated if asked. */
    public CharSequence getDetail(Context context, boolean abbreviated) {
        // No start means no text, even when an end time is known.
        if (startTime == null) {
            return "";
        }
        // For example, allDay false and abbreviated true give FORMAT_SHOW_DATE | FORMAT_SHOW_TIME
        // | FORMAT_ABBREV_ALL.
        int flags = DateUtils.FORMAT_SHOW_DATE | (allDay ? 0 : DateUtils.FORMAT_SHOW_TIME)
                | (abbreviated ? DateUtils.FORMAT_ABBREV_ALL : 0);
        // A missing end collapses the range to the start instant, so a single date or time is
        // shown.
        long end = endTime != null ? endTime.getTime() : startTime.getTime();
        return DateUtils.formatDateRange(context, startTime.getTime(), end, flags);
    }
}
