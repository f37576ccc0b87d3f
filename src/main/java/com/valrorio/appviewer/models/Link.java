/*
 * Describes one navigation target as a kind plus the fields that kind uses, built through static
 * factories. Each factory sets only its kind's fields and leaves the rest null, so readers should
 * check getKind() before relying on a getter. Being Serializable lets a link travel in an Intent,
 * as LocationChangeRequest does with its pending link. toString gives a short label.
 */
package com.valrorio.appviewer.models;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.directions.DirectionsDestination;

import java.io.Serializable;

/**
 * What a screen asks the main screen to open (LinkEventPoster): the profile, a map (optionally
 * with a destination), a friend on the map, the friends screen with an invite, a web page (in the
 * browser or hosted), a page or an event. A link with an app key belongs to that location.
 * This is the app's link; the map sheets have their own (mapSheet.Link).
 */
public class Link implements Serializable {

    /**
     * MAP covers three shapes: a bare map, directions to a destination, and a placemark.
     */
    public enum Kind {
        PROFILE, MAP, SHOW_ON_MAP, FRIENDS, WEBPAGE, PAGE, EVENT
    }

    /** How a web page opens: in the device's browser, or hosted in the app. */
    public enum Mode {
        BROWSER, HOSTED
    }

    private Kind kind;
    private Mode mode;
    private EditorKey appKey;
    private EditorKey mapKey;
    private String profileAction;
    private String friendId;
    private DirectionsDestination destination;
    private String inviteCode;
    private String placemarkId;
    private String eventId;
    private String pageId;
    private Page.Type pageType;
    private String url;
    private String title;
    private String name;

    /**
     * Private, so every link starts from a factory; the kind stays changeable through setKind.
     */
    private Link(Kind kind) {
        this.kind = kind;
    }

    /** The account (profile) screen. */
    public static Link forAccount() {
        // Same as forProfile(null): the profile screen with no action.
        return forProfile(null);
    }

    /** The profile screen, doing the action when one is given. */
    public static Link forProfile(String profileAction) {
        Link link = new Link(Kind.PROFILE);
        link.profileAction = profileAction;
        return link;
    }

    /** The current location's default map. */
    public static Link forMaps(String title) {
        // The map key comes from the current config's default map at the moment of the call; with
        // no config or no default map, it stays null.
        Link link = new Link(Kind.MAP);
        link.title = title;
        MapInfo defaultMap = MeridianApplication.getConfig() != null ? MeridianApplication.getConfig().getDefaultMap() : null;
        link.mapKey = defaultMap != null ? defaultMap.getKey() : null;
        return link;
    }

    /** The friends screen, accepting the invite. */
    public static Link forInvite(String inviteCode) {
        // Kind FRIENDS, with only the invite code set.
        Link link = new Link(Kind.FRIENDS);
        link.inviteCode = inviteCode;
        return link;
    }

    /** A friend shown on the map they are on. */
    public static Link forFriend(String friendId, EditorKey mapKey) {
        // Sets only friendId and mapKey.
        Link link = new Link(Kind.SHOW_ON_MAP);
        link.friendId = friendId;
        link.mapKey = mapKey;
        return link;
    }

    /** The map with directions to the destination (a friend, for one). */
    public static Link forDirections(String name, EditorKey mapKey, DirectionsDestination destination) {
        // The label goes in name, not title, and toString falls back to it.
        Link link = new Link(Kind.MAP);
        link.name = name;
        link.mapKey = mapKey;
        link.destination = destination;
        return link;
    }

    /** Directions to a placemark on its map. */
    public static Link forPlacemark(String title, String placemarkId, EditorKey mapKey) {
        Link link = new Link(Kind.MAP);
        link.title = title;
        link.placemarkId = placemarkId;
        link.mapKey = mapKey;
        // The destination's key pairs the placemark ID with its map key, so one call fills
        // placemarkId, mapKey and destination together.
        link.destination = DirectionsDestination.forPlacemarkKey(new EditorKey(placemarkId, mapKey));
        return link;
    }

    public static Link forEvent(String eventId, String title) {
        Link link = new Link(Kind.EVENT);
        link.eventId = eventId;
        link.title = title;
        return link;
    }

    public static Link forWebsite(String title, String url, Mode mode) {
        Link link = new Link(Kind.WEBPAGE);
        link.title = title;
        link.url = url;
        // Only this factory sets mode; every other link leaves it null.
        link.mode = mode;
        return link;
    }

    public Kind getKind() {
        return kind;
    }

    public void setKind(Kind kind) {
        this.kind = kind;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public EditorKey getAppKey() {
        return appKey;
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    public String getProfileAction() {
        return profileAction;
    }

    public DirectionsDestination getDestination() {
        return destination;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getEventId() {
        return eventId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setPageType(Page.Type pageType) {
        this.pageType = pageType;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // The label is the kind, then the title or else the name, then the URL if any:
        // forWebsite("Help", "u", HOSTED) gives "WEBPAGE Help u".
        return kind + " " + (title != null ? title : name) + (url != null ? " " + url : "");
    }
}
