// Stand-in for the Paper server API: the server console; what it is sent goes to the server log.
package org.bukkit.command;

import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class ConsoleCommandSender implements CommandSender {
    private final Logger log;

    public ConsoleCommandSender(Logger log) {
        this.log = log;
    }

    public void sendMessage(Component message) {
        log.info(PlainTextComponentSerializer.plainText().serialize(message));
    }
}
