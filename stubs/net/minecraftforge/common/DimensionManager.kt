// Stand-in for Forge's DimensionManager: the world registered for each dimension.
package net.minecraftforge.common

import net.minecraft.world.WorldServer

object DimensionManager {
    private val worlds = HashMap<Int, WorldServer>()
    fun setWorld(id: Int, world: WorldServer) {
        worlds[id] = world
    }
    fun getWorld(id: Int): WorldServer = worlds.getValue(id)
}
