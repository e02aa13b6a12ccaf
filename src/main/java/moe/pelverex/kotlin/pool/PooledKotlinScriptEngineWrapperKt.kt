@file:JvmName("PooledKotlinScriptEngineWrapperKt")

package moe.pelverex.kotlin.pool

import net.minecraft.entity.player.EntityPlayer
import net.minecraft.util.text.Style
import net.minecraft.util.text.TextComponentString
import net.minecraft.util.text.event.ClickEvent
import noppes.npcs.api.event.BlockEvent
import noppes.npcs.api.event.ItemEvent
import noppes.npcs.api.event.NpcEvent

/**
 * Only block, NPC and item interact events give a player, and anything else, including null, gives
 * null. The cast throws if mcEntity is not an EntityPlayer.
 */
fun getPlayer(e: Any?): EntityPlayer? {
    return when {
        e is BlockEvent.InteractEvent -> e.player.mcEntity as EntityPlayer
        e is NpcEvent.InteractEvent -> e.player.mcEntity as EntityPlayer
        e is ItemEvent.InteractEvent -> e.player.mcEntity as EntityPlayer
        else -> null
    }
}

fun sendCopyableText(content: String, player: EntityPlayer) {
    val text = TextComponentString("Click to copy classpath")
    text.func_150255_a(Style().func_150241_a(ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, content)).func_150228_d(true))
    player.func_145747_a(text)
}
