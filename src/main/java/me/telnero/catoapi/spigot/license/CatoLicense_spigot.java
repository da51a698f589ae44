/*
 * Holds a mod's license key, read through CatoConfig from a file whose path is worked out here,
 * and checks that key against a remote HTTP endpoint. The constructor resolves the path before
 * passing it to the superclass. Each onReload call runs the check again with the loaded key and
 * stores the result in valid, which isValid reports. Until loadLicense has run, valid stays false.
 */
package me.telnero.catoapi.spigot.license;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import me.telnero.catoapi.spigot.config.CatoConfig;
import me.telnero.catoapi.spigot.config.annotation.ConfigField;

import org.bukkit.Bukkit;

public class CatoLicense_spigot extends CatoConfig {
    private final String modId;
    /**
     * Starts false and changes only in loadLicense, so isValid reports false until a check has
     * run.
     */
    private boolean valid = false;

    @ConfigField
    public String license = "";

    public CatoLicense_spigot(String basePath, String modId) {
        super(resolvePath(basePath));
        this.modId = modId;
    }

    /**
     * Examples: "plugins/Mod" and "plugins/Mod/" both become "plugins/Mod/license.json",
     * "keys.json" stays as is, and null or blank gives "license.json".
     */
    private static String resolvePath(String basePath) {
        if (basePath == null || basePath.trim().isEmpty()) {
            return "license.json";
        }

        String path = basePath.trim();

        // Si ya pointa al archivo .json, la dejamos tal cual
        if (path.endsWith(".json")) {
            return path;
        }

        // Si termina en '/' o '\' → meter ahí license.json
        if (path.endsWith("/") || path.endsWith("\\")) {
            return path + "license.json";
        }

        // Si no tiene slash final y no es .json, lo tomamos como carpeta
        return path + "/license.json";
    }

    public String getModId() { return modId; }
    public boolean isValid() { return valid; }

    /** Verifica si una clave de licencia es válida para un mod dado */
    public static boolean isLicenseValid(String modName, String license) {
        // Blank keys are rejected before any network request is made.
        if (license == null || license.trim().isEmpty()) return false;

        try {
            // Both values are URL-encoded so that characters such as & or spaces cannot break the
            // query string.
            String apiUrl = "https://license-check.example/api/check?mod=" +
                    URLEncoder.encode(modName, StandardCharsets.UTF_8) + "&license=" +
                    URLEncoder.encode(license, StandardCharsets.UTF_8);

            URL url = URI.create(apiUrl).toURL();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("User-Agent", "CatoAPI");

            // Any status other than 200 counts as invalid, and the body is not read.
            if (conn.getResponseCode() != 200) return false;

            JsonObject json = JsonParser.parseReader(new InputStreamReader(conn.getInputStream())).getAsJsonObject();
            // A response with no "valid" field counts as invalid.
            if (!json.has("valid")) return false;

            return json.get("valid").getAsBoolean();

        } catch (Exception e) {
            // Connection, timeout and parsing failures all end here and are reported as invalid
            // instead of being thrown.
            Bukkit.getLogger().severe("Error verifying license: " + e.getMessage());
            return false;
        }
    }

    /** Carga y verifica la licencia, con feedback en consola */
    public void loadLicense(String modName, String licenseKey) {
        // Blocks the calling thread for up to five seconds each to connect and to read.
        boolean result = isLicenseValid(modName, licenseKey);

        if (!result) {
            Bukkit.getLogger().warning("⚠️ Invalid or unregistered license for: " + modName);
            valid = false;
        } else {
            Bukkit.getLogger().info("✅ Valid license for: " + modName);
            valid = true;
        }
    }

    /** Hook de CatoConfig_spigot */
    @Override
    protected void onReload() {
        // Pairs the license field as currently loaded with the modId given at construction.
        loadLicense(modId, license);
    }
}
