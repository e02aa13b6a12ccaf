// Stand-in for Minecraft's WorldSavedData: named data that a world's storage saves when dirty.
package net.minecraft.world.storage

import net.minecraft.nbt.NBTTagCompound

abstract class WorldSavedData(val mapName: String) {
    var dirty = false
    abstract fun func_76184_a(nbt: NBTTagCompound)
    abstract fun func_189551_b(nbt: NBTTagCompound): NBTTagCompound
    fun func_76185_a() {
        dirty = true
    }
}
