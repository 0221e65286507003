package com.android.app.alone;

/**
 * Static hook for virtual attribute lookups. Only one provider is held at a time, and setting
 * another replaces it.
 */
public class VirtualAttributes {
    private static VirtualAttributeProvider provider;

    public interface VirtualAttributeProvider {
        String getVirtualAttribute(String name, int applinkReuseCounter);
    }

    public static void setProvider(VirtualAttributeProvider provider) {
        VirtualAttributes.provider = provider;
    }

    /**
     * Returns "" while no provider is set; a provider's own result, null included, is returned as
     * it is.
     */
    public static String getAttribute(String attributeName, int applinkReuseCounter) {
        VirtualAttributeProvider p = provider;
        String result = "";
        if (p != null) {
            result = p.getVirtualAttribute(attributeName, applinkReuseCounter);
        }
        return result;
    }
}
