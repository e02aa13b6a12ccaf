/*
 * Registers the code pool as a Forge mod that captures its logger during pre-initialisation and
 * compiles every stored script when a server starts. preInit must run first, because KotlinPool
 * logs through this logger.
 */
package moe.pelverex.kotlin.pool

import net.minecraftforge.fml.common.Mod
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent
import net.minecraftforge.fml.common.event.FMLServerStartingEvent
import noppes.npcs.controllers.ScriptController
import org.apache.logging.log4j.Logger

@Mod(
    modid = KotlinPoolMod.MODID,
    name = KotlinPoolMod.NAME,
    version = KotlinPoolMod.VERSION,
    useMetadata = true,
    acceptedMinecraftVersions = "*",
    acceptableRemoteVersions = "*"
)

object KotlinPoolMod {
    const val MODID = "kotlinpool"
    const val NAME = "Kotlin Code Pool"
    const val VERSION = "1.0.0"
    @Mod.InstanceFactory
    @JvmStatic
    fun getInstance() = KotlinPoolMod
    lateinit var logger: Logger
    @JvmStatic
    @Mod.EventHandler
    fun preInit(event: FMLPreInitializationEvent) {
        logger = event.modLog
    }

    @JvmStatic
    @Mod.EventHandler
    fun serverLoad(event: FMLServerStartingEvent) {
        // The factory has to be set before refresh, which compiles through it, and the "kotlin"
        // entry must exist or the !! throws.
        KotlinPool.initCodePool(ScriptController.Instance.factories["kotlin"]!!)
        KotlinPool.refresh()
    }
}
