/*
 * Checks what startup does to existing files in the plugin folder. config.yml gains keys it lacks
 * and keeps values the user set. A data.yml entry deleted from the file comes back. An entry
 * renamed with a leading minus stays renamed, and its original key is not added again.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigUpkeepTest {
    /**
     * A non-static temp directory, so this test starts from empty folders.
     */
    @TempDir
    Path dir;

    @Test
    void missingKeysAreAddedAndTheUsersValuesAndDisabledEntriesKept() throws Exception {
        Host host = new Host(dir.toFile());
        File config = host.data("config.yml");
        config.getParentFile().mkdirs();
        // Only two keys are written. helpSecond is missing, so startup must add its default of 3.
        Files.writeString(config.toPath(), "language: ru\nemeraldsPerTrade: 7\n");
        YamlConfiguration data = YamlConfiguration.loadConfiguration(new File("src/main/resources/data.yml"));
        data.set("heads.BREAD", null);
        // ROLL1 moves to -ROLL1, a disabled entry that startup must leave alone rather than
        // restore ROLL1.
        data.set("heads.-ROLL1", data.get("heads.ROLL1"));
        data.set("heads.ROLL1", null);
        data.save(host.data("data.yml"));

        // The plugin starts only after both files are written, so loading sees them.
        host.start();

        YamlConfiguration after = YamlConfiguration.loadConfiguration(config);
        assertEquals("ru", after.getString("language"));
        assertEquals(7, after.getInt("emeraldsPerTrade"));
        assertEquals(3, after.getInt("helpSecond"));
        YamlConfiguration dataAfter = YamlConfiguration.loadConfiguration(host.data("data.yml"));
        assertEquals("§eБуханка хлеба", dataAfter.getString("heads.BREAD.name"));
        assertFalse(dataAfter.contains("heads.ROLL1"));
        assertTrue(dataAfter.contains("heads.-ROLL1"));
    }
}
