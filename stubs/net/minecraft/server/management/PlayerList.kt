// Stand-in for Minecraft's list of the players on a server.
package net.minecraft.server.management

import net.minecraft.entity.player.EntityPlayer
import net.minecraft.util.text.ITextComponent

class PlayerList {
    val players = ArrayList<EntityPlayer>()
    fun func_148539_a(message: ITextComponent) = players.forEach { it.func_145747_a(message) }
}
