/*
 * Reads an advancement DisplayInfo's title and hidden flag through reflection. Each Method is
 * resolved on first use and cached in a volatile field. A failure yields a null title or false, so
 * callers of title must handle null.
 */
package dev.dorletro.vanilladaytimecounter.client.compat;

import java.lang.reflect.Method;

import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;

// Reads DisplayInfo's title and hidden flag via reflection, trying record accessor names before getter names.
public final class DisplayInfoCompat {
    private static volatile Method titleMethod;
    private static volatile Method hiddenMethod;

    private DisplayInfoCompat() {
    }

    public static Component title(DisplayInfo info) {
        try {
            Method method = titleMethod;
            if (method == null) {
                method = resolveMethod("title", "getTitle");
                titleMethod = method;
            }
            return (Component) method.invoke(info);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public static boolean isHidden(DisplayInfo info) {
        try {
            Method method = hiddenMethod;
            if (method == null) {
                method = resolveMethod("hidden", "isHidden");
                hiddenMethod = method;
            }
            return (Boolean) method.invoke(info);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    /**
     * getMethod finds public methods only. If neither name exists, the getter's
     * NoSuchMethodException reaches the caller's catch.
     */
    private static Method resolveMethod(String recordName, String getterName) throws NoSuchMethodException {
        try {
            return DisplayInfo.class.getMethod(recordName);
        } catch (NoSuchMethodException e) {
            return DisplayInfo.class.getMethod(getterName);
        }
    }
}
