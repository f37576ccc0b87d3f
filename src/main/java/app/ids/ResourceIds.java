/*
 * Holds three integer constants, named for layouts, for other code to reference statically.
 */
package app.ids;

public abstract class ResourceIds {
    public static final int primingItemsLayout = 2130968627;
    public static final int primingHeaderLayout = 2130969257;
    public static final int settingsLayout = 2130969482;
}
