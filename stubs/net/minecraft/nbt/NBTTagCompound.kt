// Stand-in for Minecraft's NBTTagCompound: string tags only.
package net.minecraft.nbt

class NBTTagCompound {
    /**
     * Unlike Minecraft's HashMap, keys here iterate in insertion order.
     */
    val tags = LinkedHashMap<String, String>()
    fun func_150296_c(): Set<String> = tags.keys
    fun func_74779_i(key: String) = tags[key] ?: ""
    fun func_74778_a(key: String, value: String) {
        tags[key] = value
    }
    fun func_82580_o(key: String) {
        tags.remove(key)
    }
}
