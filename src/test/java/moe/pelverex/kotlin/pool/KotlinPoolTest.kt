/*
 * Tests the pooled Kotlin script engine and the KotlinPool store by driving the mod through the
 * host helpers, which play Forge and CustomNPCs around it. Each test calls startServer on a fresh
 * temporary world folder, and the @AfterEach stopServer saves pool data there and drops the
 * server, so a test can start again on the same folder to check reloading. Engine tests eval a
 * script and then poll interact until the player is shown a message, because compilation finishes
 * in the background.
 */
package moe.pelverex.kotlin.pool

import host.interactUntilShown
import host.startServer
import host.stopServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.io.StringReader
import java.lang.reflect.Proxy
import javax.script.Invocable
import javax.script.ScriptException
import net.minecraft.entity.player.EntityPlayer
import net.minecraft.server.MinecraftServer
import net.minecraftforge.fml.common.FMLCommonHandler
import noppes.npcs.api.entity.IPlayer
import noppes.npcs.api.event.BlockEvent
import noppes.npcs.api.event.ItemEvent
import noppes.npcs.api.event.NpcEvent
import noppes.npcs.controllers.ScriptController
import org.apache.logging.log4j.Logger
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

/**
 * interactUntilShown loops with no bound of its own, so this caps each test at 300 seconds.
 */
@Timeout(300)
class KotlinPoolTest {
    /**
     * The folder is new for each test, so every test starts with no stored scripts; the pool data
     * is saved under its data subfolder.
     */
    @TempDir
    lateinit var folder: File

    /**
     * With the default result, script("a.b", "Foo") declares a.b.Foo and makes result() return its
     * class, and put returns that name as the id.
     */
    private fun script(pkg: String, cls: String, result: String = "$cls::class") =
        "package $pkg\n\nclass $cls\n\nfun result() = $result\n"

    /**
     * Looks up the engine by the lowercased language name that ScriptController keys its factories
     * by.
     */
    private fun pooledEngine() = ScriptController.Instance.factories.getValue("pooled-kotlin").scriptEngine

    @AfterEach
    fun stop() = stopServer()

    @Test
    fun `pooled-kotlin is listed beside kotlin`() {
        val factories = ScriptController.Instance.factories
        assertTrue("kotlin" in factories)
        val pooled = factories.getValue("pooled-kotlin")
        assertTrue(pooled is PooledKotlinScriptEngineFactoryWrapper)
        assertEquals(listOf("text/kotlin-cnpc"), pooled.mimeTypes)
        assertEquals(listOf("cnpc.kts"), pooled.extensions)
    }

    @Test
    fun `a server started again on the same world compiles the stored scripts again`() {
        startServer(folder, dedicated = true)
        val id = KotlinPool.put("a.b", script("a.b", "Foo"))
        assertEquals("a.b.Foo", id)
        stopServer()

        // The second start reloads what stopServer saved, so the stored source is compiled again.
        startServer(folder, dedicated = true)
        assertEquals(setOf(id), KotlinPool.keys())
        assertEquals("Foo", KotlinPool.get(id)!!.representedClass.simpleName)
        assertEquals(script("a.b", "Foo"), KotlinPool.CodePool[id])
        // An unknown id reads as an empty string, not null.
        assertEquals("", KotlinPool.CodePool["a.b.Missing"])
    }

    @Test
    fun `put stores only a class, remove clears both stores`() {
        startServer(folder, dedicated = true)
        // A result that is not a class, here 42, throws and leaves neither source nor key behind.
        assertThrows<ScriptException> { KotlinPool.put("c", script("c", "NoClass", result = "42")) }
        assertFalse(KotlinPool.CodePool.has("c.NoClass"))
        assertTrue(KotlinPool.keys().isEmpty())

        val id = KotlinPool.put("c", script("c", "Bar"))
        assertTrue(KotlinPool.has(id))
        assertTrue(KotlinPool.remove(id))
        assertFalse(KotlinPool.has(id))
        assertNull(KotlinPool.get(id))
        assertFalse(KotlinPool.CodePool.has(id))
        // A second remove of the same id gives false.
        assertFalse(KotlinPool.remove(id))
    }

    @Test
    fun `a pooled script compiles in the background, then interact shows its class path`() {
        val server = startServer(folder, dedicated = false)
        val player = EntityPlayer("Player")
        // Only players on this list have their messages recorded in shown.
        server.func_184103_al().players += player
        val engine = pooledEngine()
        engine.eval(script("d.e", "Baz"))
        val interact = NpcEvent.InteractEvent(IPlayer(player))
        (engine as Invocable).invokeFunction("interact", interact)
        // The test expects nothing to be shown yet, since compilation is still running.
        assertTrue(player.shown.isEmpty())

        // §f and §6 are Minecraft colour codes, here white text with the class name in gold.
        assertEquals("§fKTS §6d.e.Baz§f compiled", interactUntilShown(engine, player))
        // This is how the stub text component renders a message: the text, then the click action
        // and value, then the underline marker.
        val copy = "Click to copy classpath [SUGGEST_COMMAND: d.e.Baz] (underlined)"
        for (event in listOf(interact, BlockEvent.InteractEvent(IPlayer(player)), ItemEvent.InteractEvent(IPlayer(player)))) {
            player.shown.clear()
            engine.invokeFunction("interact", event)
            assertEquals(listOf(copy), player.shown)
        }
        player.shown.clear()
        // The call on an unrelated object throws, yet the copy message is still shown once.
        assertThrows<NoSuchMethodException> { engine.invokeMethod(Any(), "interact", interact) }
        assertEquals(listOf(copy), player.shown)
        assertTrue(KotlinPool.has("d.e.Baz"))
        // Only interact is handled, and only with an event argument; anything else throws
        // NoSuchMethodException.
        assertThrows<NoSuchMethodException> { engine.invokeFunction("init", interact) }
        assertThrows<NoSuchMethodException> { engine.invokeFunction("interact", "no player") }
    }

    @Test
    fun `a pooled script that gives no class or fails to compile shows the last error`() {
        startServer(folder, dedicated = true)
        val engine = pooledEngine()
        engine.eval(StringReader(script("f", "Qux", result = "null")))
        // A null result does not throw from eval; it is reported as the last error on the next
        // interact.
        val error = interactUntilShown(engine, EntityPlayer("Player")).lines()
        assertEquals("§cLast Error:", error[0])
        assertTrue(error[1].startsWith("§ajavax.script.ScriptException: No results put into the code pool."))
        // From the fourth line on, each stack trace line carries §a and has no tab.
        assertTrue(error.drop(3).all { it.startsWith("§a") && '\t' !in it })
        assertFalse(KotlinPool.has("f.Qux"))

        val broken = pooledEngine()
        broken.eval(script("g", "Quux", result = "Undefined::class"))
        val compileError = interactUntilShown(broken, EntityPlayer("Player")).lines()
        // A compile failure reaches the player in the same Last Error form, with the compiler
        // message.
        assertTrue(compileError[1].startsWith("§ajavax.script.ScriptException: ERROR Unresolved reference: Undefined"))
    }

    @Test
    fun `log goes as chat on an integrated server, helpop on a dedicated one, to the logger without one`() {
        val server = startServer(folder, dedicated = false)
        val players = listOf(EntityPlayer("A"), EntityPlayer("B"))
        server.func_184103_al().players += players
        log("to chat")
        players.forEach { assertEquals(listOf("to chat"), it.shown) }

        val out = ByteArrayOutputStream()
        val stdout = System.out
        // The stub command manager prints the command to stdout, so output is captured here and
        // restored in finally even if log throws.
        System.setOut(PrintStream(out, true))
        try {
            // The server is swapped for a dedicated one directly, without startServer.
            FMLCommonHandler.instance().minecraftServerInstance = MinecraftServer(true)
            log("to helpop")
        } finally {
            System.setOut(stdout)
        }
        assertEquals("[Server] /helpop to helpop", out.toString().trim())

        val logged = ArrayList<Any?>()
        // This proxy Logger records the first argument of each info call and returns null from
        // every method.
        KotlinPoolMod.logger = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Logger::class.java)) { _, method, args ->
            if (method.name == "info") logged += args[0]
            null
        } as Logger
        FMLCommonHandler.instance().minecraftServerInstance = null
        log("to logger")
        assertEquals(listOf<Any?>("to logger"), logged)
    }
}
