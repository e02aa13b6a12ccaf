// Stand-in for Minecraft's server, dedicated or integrated: runs scheduled tasks, carries out commands
// and keeps the player list.
package net.minecraft.server

import net.minecraft.command.CommandManager
import net.minecraft.server.management.PlayerList

class MinecraftServer(private val dedicated: Boolean) {
    @JvmField
    val field_71321_q = CommandManager()
    private val playerList = PlayerList()

    @Synchronized
    fun func_152344_a(task: Runnable) = task.run()
    fun func_71262_S() = dedicated
    fun func_184103_al() = playerList
}
