package me.telnero.catoapi.spigot.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import me.telnero.catoapi.spigot.config.annotation.ConfigField;

/**
 * A JSON config file whose entries are the public {@link ConfigField} fields of a subclass.
 */
public class CatoConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path path;

    public CatoConfig(String path) {
        this.path = Path.of(path);
    }

    /**
     * Reads the file into the fields, writing it from their current values first when it does not exist,
     * then calls {@link #onReload()}.
     */
    public void reload() {
        try {
            if (!Files.exists(path)) {
                JsonObject defaults = new JsonObject();
                for (Field field : getClass().getFields()) {
                    if (field.isAnnotationPresent(ConfigField.class)) defaults.add(field.getName(), GSON.toJsonTree(field.get(this)));
                }
                Files.createDirectories(path.toAbsolutePath().getParent());
                Files.writeString(path, GSON.toJson(defaults));
            }

            JsonObject json = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            for (Field field : getClass().getFields()) {
                if (field.isAnnotationPresent(ConfigField.class) && json.has(field.getName())) {
                    field.set(this, GSON.fromJson(json.get(field.getName()), field.getGenericType()));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Error loading config: " + path, e);
        }
        onReload();
    }

    /** Called after each reload */
    protected void onReload() {
    }
}
