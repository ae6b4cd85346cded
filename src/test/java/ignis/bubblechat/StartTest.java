/*
 * Checks the mod's metadata against the source tree. It reads fabric.mod.json from the classpath
 * and checks that the first client entrypoint implements ClientModInitializer. It then opens the
 * first mixin config and its refmap. Each client mixin listed there must load, and every method
 * target or @Accessor name in its source must have a refmap entry. Finally, the listed names must
 * match the .java files in the mixin package folder exactly.
 */
package ignis.bubblechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;

import org.junit.jupiter.api.Test;

/** Fabric finds the mod: entrypoint, mixin config and refmap, as the jar ships them. */
class StartTest {

    private static final Pattern TARGET = Pattern.compile("method = \"([^\"]+)\"|@Accessor\\(\"([^\"]+)\"\\)");

    @Test
    void entrypointLoadsAndEveryMixinIsListedWithItsTargetsMapped() throws Exception {
        final JsonObject mod = read("fabric.mod.json");
        final String entrypoint = mod.getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString();
        assertTrue(ClientModInitializer.class.isAssignableFrom(Class.forName(entrypoint)));

        final JsonObject config = read(mod.getAsJsonArray("mixins").get(0).getAsString());
        final JsonObject refmap = read(config.get("refmap").getAsString()).getAsJsonObject("mappings");
        final String mixinPackage = config.get("package").getAsString();
        final List<String> listed = new ArrayList<>();
        for (final JsonElement name : config.getAsJsonArray("client")) {
            listed.add(name.getAsString());
            final String mixin = mixinPackage + "." + name.getAsString();
            // Passing false loads the class without running its static initializers, so only its
            // presence and linkage are checked.
            Class.forName(mixin, false, getClass().getClassLoader());

            // The path is relative to the working directory, so the test must run from the project
            // root.
            final String source = Files.readString(Path.of("src/main/java", mixin.replace('.', '/') + ".java"));
            // One occurrence anywhere skips the whole file, even if other annotations in it still
            // remap.
            if (source.contains("remap = false")) continue;
            final Matcher target = TARGET.matcher(source);
            while (target.find()) {
                final String key = target.group(1) != null ? target.group(1) : target.group(2);
                // Refmap keys are slash-separated class names, e.g. a.b.Mixin becomes a/b/Mixin; a
                // missing class entry fails the same way as a missing target.
                final JsonObject mappings = refmap.getAsJsonObject(mixin.replace('.', '/'));
                assertTrue(mappings != null && mappings.has(key), mixin + " has no refmap entry for " + key);
            }
        }

        // Every file in the folder counts after ".java" is stripped, so any non-mixin source
        // placed there must be listed too or this fails.
        try (Stream<Path> files = Files.list(Path.of("src/main/java", mixinPackage.replace('.', '/')))) {
            assertEquals(files.map(f -> f.getFileName().toString().replace(".java", "")).sorted().toList(),
                    listed.stream().sorted().toList(), "every mixin is listed in the config");
        }
    }

    private JsonObject read(final String resource) throws Exception {
        try (var in = getClass().getClassLoader().getResourceAsStream(resource)) {
            assertTrue(in != null, resource + " is missing");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
