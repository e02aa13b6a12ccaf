// Stand-in for Minecraft's per-world storage: keeps each data's string tags as a properties file in a folder.
package net.minecraft.world.storage

import java.io.File
import java.util.Properties
import net.minecraft.nbt.NBTTagCompound

class MapStorage(private val folder: File) {
    private val loaded = HashMap<String, WorldSavedData>()

    private fun file(name: String) = File(folder, "$name.dat")

    @Synchronized
    fun func_75742_a(clazz: Class<out WorldSavedData>, name: String): WorldSavedData? = loaded[name] ?: file(name)
        .takeIf { it.isFile }?.let { file ->
            val nbt = NBTTagCompound()
            // Reads a Properties text file where Minecraft reads compressed NBT, so only string
            // tags survive.
            val props = Properties().apply { file.reader().use { load(it) } }
            props.stringPropertyNames().forEach { nbt.func_74778_a(it, props.getProperty(it)) }
            clazz.getConstructor(String::class.java).newInstance(name).also {
                it.func_76184_a(nbt)
                loaded[name] = it
            }
        }

    @Synchronized
    fun func_75745_a(name: String, data: WorldSavedData) {
        loaded[name] = data
    }

    @Synchronized
    fun saveAllData() {
        folder.mkdirs()
        loaded.values.filter { it.dirty }.forEach { data ->
            val props = Properties().apply { putAll(data.func_189551_b(NBTTagCompound()).tags) }
            file(data.mapName).writer().use { props.store(it, data.mapName) }
            data.dirty = false
        }
    }
}
