// Stand-in for Minecraft's command manager: prints the command line it carries out.
package net.minecraft.command

class CommandManager {
    fun func_71556_a(sender: Any, command: String): Int {
        println("[Server] /$command")
        return 1
    }
}
