// Stand-in for Minecraft's player: shows each message it receives and keeps it.
package net.minecraft.entity.player

import net.minecraft.util.text.ITextComponent

class EntityPlayer(val name: String) {
    val shown = ArrayList<String>()
    fun func_145747_a(message: ITextComponent) {
        shown += message.toString()
        println("[$name sees] $message")
    }
}
