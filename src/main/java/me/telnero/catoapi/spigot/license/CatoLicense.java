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

/**
 * A license manager for verifying and loading mod licenses.
 *
 * <p>This class provides functionality to load license keys from a configuration file
 * and check their validity against an external API.
 */
public class CatoLicense extends CatoConfig {
    private final String modId;
    private boolean valid = false;

    @ConfigField
    public String license = "";

    /**
     * Constructs a new CatoLicense instance.
     *
     * @param basePath a directory path or license file path (nullable)
     * @param modId the identifier of the mod this license is for
     */
    public CatoLicense(String basePath, String modId) {
        super(resolvePath(basePath));
        this.modId = modId;
    }

    /**
     * Resolves the full file path for the license file.
     *
     * <p>A path ending in ".json" is used as is. If the base path ends with a slash,
     * "license.json" is appended; otherwise "/license.json" is appended. An empty base path
     * defaults to "license.json".
     *
     * @param basePath the directory path or file name
     * @return the resolved file path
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

    /**
     * Gets the mod identifier associated with this license.
     *
     * @return the mod ID
     */
    public String getModId() { return modId; }

    /**
     * Checks if the license is currently valid.
     *
     * @return true if the license is valid, false otherwise
     */
    public boolean isValid() { return valid; }

    /**
     * Verifies whether a given license key is valid for the specified mod.
     *
     * <p>This method makes a GET request to an external API to check license validity.
     * The connection times out after 5 seconds.
     *
     * @param modName the mod identifier
     * @param license the license key to verify
     * @return true if the license is valid, false otherwise
     */
    public static boolean isLicenseValid(String modName, String license) {
        if (license == null || license.trim().isEmpty()) return false;

        try {
            String apiUrl = "https://license-check.example/api/check?mod=" +
                    URLEncoder.encode(modName, StandardCharsets.UTF_8) + "&license=" +
                    URLEncoder.encode(license, StandardCharsets.UTF_8);

            URL url = URI.create(apiUrl).toURL();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("User-Agent", "CatoAPI");

            if (conn.getResponseCode() != 200) return false;

            JsonObject json = JsonParser.parseReader(new InputStreamReader(conn.getInputStream())).getAsJsonObject();
            if (!json.has("valid")) return false;

            return json.get("valid").getAsBoolean();

        } catch (Exception e) {
            Bukkit.getLogger().severe("Error verifying license: " + e.getMessage());
            return false;
        }
    }

    /**
     * Loads and verifies a license key for the specified mod.
     *
     * <p>Updates the internal {@code valid} state based on whether the license is accepted.
     * Prints a status message to the server log.
     *
     * @param modName the mod identifier
     * @param licenseKey the license key to verify
     */
    public void loadLicense(String modName, String licenseKey) {
        boolean result = isLicenseValid(modName, licenseKey);

        if (!result) {
            Bukkit.getLogger().warning("⚠️ Invalid or unregistered license for: " + modName);
            valid = false;
        } else {
            Bukkit.getLogger().info("✅ Valid license for: " + modName);
            valid = true;
        }
    }

    /**
     * Called after the license configuration is reloaded.
     *
     * <p>Triggers license verification using the current license key and mod ID.
     */
    @Override
    protected void onReload() {
        loadLicense(modId, license);
    }
}
