// Stand-in for Forge's FMLCommonHandler: knows the running server, null when none.
package net.minecraftforge.fml.common

import net.minecraft.server.MinecraftServer

object FMLCommonHandler {
    var minecraftServerInstance: MinecraftServer? = null
    fun instance() = this
}
