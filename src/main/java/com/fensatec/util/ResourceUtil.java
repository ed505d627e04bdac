package com.fensatec.util;

import android.content.Context;

/**
 * Finds resources by name, so the SDK's code does not depend on the host's R class.
 */
public class ResourceUtil {
    /**
     * @return the id of the resource type/name in the application's package, 0 when there is none
     */
    public static int getResourcesIdByName(Context context, String type, String name) {
        // Name and type are given apart: name "btn" and type "id", not "id/btn".
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
