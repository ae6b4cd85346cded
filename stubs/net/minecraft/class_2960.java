// Stand-in for Minecraft's class_2960 (Identifier): namespace and path.
package net.minecraft;

public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(final String namespace, final String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * This stub does no validation, unlike Minecraft, which throws InvalidIdentifierException for
     * characters a namespace or path may not contain.
     */
    public static class_2960 method_60655(final String namespace, final String path) {
        return new class_2960(namespace, path);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
