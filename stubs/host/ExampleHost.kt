// Example host, not part of the mod: plays Forge and CustomNPCs around it.
// Arguments: a world folder, then script files to evaluate as `pooled-kotlin` and interact with.
package host

import java.io.File
import javax.script.Invocable
import javax.script.ScriptEngine
import moe.pelverex.kotlin.pool.KotlinPool
import moe.pelverex.kotlin.pool.KotlinPoolMod
import net.minecraft.entity.player.EntityPlayer
import net.minecraft.server.MinecraftServer
import net.minecraft.world.WorldServer
import net.minecraftforge.common.DimensionManager
import net.minecraftforge.fml.common.FMLCommonHandler
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent
import net.minecraftforge.fml.common.event.FMLServerStartingEvent
import noppes.npcs.api.entity.IPlayer
import noppes.npcs.api.event.NpcEvent
import noppes.npcs.controllers.ScriptController
import org.apache.logging.log4j.LogManager

/** Like Forge: loads the mod, then starts a server on the world folder. */
fun startServer(folder: File, dedicated: Boolean): MinecraftServer {
    val mod = KotlinPoolMod::class.java
    val instance = mod.methods.first { it.isAnnotationPresent(Mod.InstanceFactory::class.java) }.invoke(null)
    fun fire(event: Any) = mod.methods
        .filter { it.isAnnotationPresent(Mod.EventHandler::class.java) && it.parameterTypes[0] == event.javaClass }
        .forEach { it.invoke(instance, event) }
    fire(FMLPreInitializationEvent(LogManager.getLogger(mod.getAnnotation(Mod::class.java).modid)))
    DimensionManager.setWorld(0, WorldServer(folder))
    val server = MinecraftServer(dedicated)
    FMLCommonHandler.instance().minecraftServerInstance = server
    fire(FMLServerStartingEvent())
    return server
}

/** Like Forge: saves the world and stops the server. */
fun stopServer() {
    DimensionManager.getWorld(0).perWorldStorage.saveAllData()
    FMLCommonHandler.instance().minecraftServerInstance = null
}

/** Like CustomNPCs: the player interacts with the NPC until shown something, as the script compiles in the background. */
fun interactUntilShown(engine: ScriptEngine, player: EntityPlayer): String {
    while (player.shown.isEmpty()) {
        (engine as Invocable).invokeFunction("interact", NpcEvent.InteractEvent(IPlayer(player)))
        Thread.sleep(100)
    }
    return player.shown.last()
}

fun main(args: Array<String>) {
    System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory")
    System.setProperty("org.apache.logging.log4j.simplelog.level", "INFO")
    startServer(File(args[0]), dedicated = true)
    println("Pooled classes: ${KotlinPool.keys()}")
    val factory = ScriptController.Instance.factories.getValue("pooled-kotlin")
    args.drop(1).forEach { script ->
        interactUntilShown(factory.scriptEngine.apply { eval(File(script).reader()) }, EntityPlayer("Player"))
    }
    stopServer()
}
