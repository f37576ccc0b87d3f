/*
 * A shared instance that answers feature checks by asking Meridian's shared configuration, so its
 * checks throw until Meridian.init has run.
 */
package com.valrorio.meridian.internal.util;

import com.valrorio.meridian.Meridian;

/**
 * The features (SKUs) the current organisation has bought, as its configuration lists them.
 * These are purchase checks: nothing here grants a feature the configuration does not name.
 */
public class Sku {

    private static final Sku shared = new Sku();

    public static Sku getShared() {
        return shared;
    }

    /** Whether live tags are bought. */
    public boolean showTags() {
        return Meridian.getShared().hasSku(Meridian.SKU_TAGS);
    }
}
