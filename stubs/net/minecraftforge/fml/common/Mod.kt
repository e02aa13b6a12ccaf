// Stand-in for Forge's @Mod annotation and the annotations of a mod's entry points.
package net.minecraftforge.fml.common

annotation class Mod(
    val modid: String,
    val name: String,
    val version: String,
    val useMetadata: Boolean,
    val acceptedMinecraftVersions: String,
    val acceptableRemoteVersions: String
) {
    annotation class InstanceFactory
    annotation class EventHandler
}
