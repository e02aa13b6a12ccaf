// Stand-in for Minecraft's World and WorldServer: a world saved in a folder.
package net.minecraft.world

import java.io.File
import net.minecraft.world.storage.MapStorage

open class World(folder: File) {
    val perWorldStorage = MapStorage(File(folder, "data"))
}

class WorldServer(folder: File) : World(folder)
