package me.telnero.catoapi.spigot.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CatoLicenseTest {

    @TempDir
    Path folder;

    @Test
    void reloadWritesReadsAndChecksTheLicenseFile() throws Exception {
        CatoLicense license = new CatoLicense(folder.toString(), "examplemod");
        license.reload();
        Path file = folder.resolve("license.json");
        assertEquals("", JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("license").getAsString());
        assertFalse(license.isValid());

        Files.writeString(file, "{\"license\": \"KEY-1234\"}");
        license.reload();
        assertEquals("KEY-1234", license.license);
        assertFalse(license.isValid());

        new CatoLicense(folder.resolve("plugin/own.json").toString(), "examplemod").reload();
        assertTrue(Files.exists(folder.resolve("plugin/own.json")));
    }
}
