/*
 * Compiles Kotlin script text in the background through KotlinPool and stores either the returned
 * classpath or a formatted error trace. Later, an "interact" call carrying a block, NPC or item
 * interact event shows that player the stored error, or a clickable message holding the classpath.
 * The two volatile fields are the only link between the compile coroutine and the callers.
 */
package moe.pelverex.kotlin.pool

import java.io.PrintWriter
import java.io.Reader
import java.io.StringWriter
import javax.script.AbstractScriptEngine
import javax.script.Bindings
import javax.script.Invocable
import javax.script.ScriptContext
import javax.script.ScriptEngineFactory
import javax.script.ScriptException
import javax.script.SimpleBindings
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.minecraft.entity.player.EntityPlayer
import net.minecraft.util.text.Style
import net.minecraft.util.text.TextComponentString
import net.minecraft.util.text.event.ClickEvent
import noppes.npcs.api.event.BlockEvent
import noppes.npcs.api.event.ItemEvent
import noppes.npcs.api.event.NpcEvent

class PooledKotlinScriptEngineWrapper(private val factory: ScriptEngineFactory) : AbstractScriptEngine(), Invocable {
    /**
     * Written by the compile coroutine and read by invokeFunction on the caller's thread, hence
     * volatile.
     */
    @Volatile private var classPath: String? = null
    @Volatile private var lastError: String? = null

    override fun eval(script: String, context: ScriptContext): Any {
        // The name after the first package line is used as the pool id; no package line gives an empty id
        val id = (script.lineSequence().firstOrNull{ it.startsWith(PKG_HEADER) } ?: PKG_HEADER).substring(PKG_HEADER.length).trim()
        // Compilation runs on a coroutine, so eval returns Unit before it ends and results appear
        // only through classPath and lastError.
        GlobalScope.launch {
            try {
                classPath = KotlinPool.put(id, script)
            } catch (e: ScriptException) {
                val cause = e.cause ?: e
                val sw = StringWriter()
                val pw = object : PrintWriter(sw) {
                    // Adds "§a" after every newline, so each line after the first gets that
                    // formatting code.
                    override fun println() {
                        super.println()
                        print("§a")
                    }
                }
                pw.println("§cLast Error:")
                cause.printStackTrace(pw)
                // Tabs become four spaces and carriage returns are removed, so the trace can be
                // sent as one text component.
                lastError = sw.toString().replace("\t", "    ").replace("\r", "")
                return@launch
            }
            log("§fKTS §6${classPath}§f compiled")
            // A successful compile clears any earlier error, so interact shows the classpath
            // again.
            lastError = null
        }
        return Unit
    }
    override fun eval(reader: Reader, context: ScriptContext): Any {
        val arr = CharArray(DEFAULT_BUFFER_SIZE)
        val sb = StringBuilder()
        reader.use {
            while (true) {
                val read = it.read(arr, 0, arr.size)
                // read returns -1 at end of input, which ends the loop, and use closes the reader
                // afterwards.
                if (read <= 0) break
                sb.append(arr, 0, read)
            }
        }
        return eval(sb.toString(), context)
    }

    override fun createBindings(): Bindings {
        return SimpleBindings(LinkedHashMap())
    }

    override fun getFactory(): ScriptEngineFactory {
        return factory
    }

    override fun invokeMethod(thiz: Any, name: String, vararg args: Any?): Any {
        // Runs invokeFunction for its effect; when that returns normally this still throws.
        invokeFunction(name, *args)
        throw NoSuchMethodException()
    }

    override fun invokeFunction(name: String, vararg args: Any?): Any {
        if (name != "interact") {
            throw NoSuchMethodException()
        }
        // Both null means no compile has finished yet, so there is nothing to show.
        if (classPath == null && lastError == null) {
            return Unit
        }
        // Only the first argument is checked; any other value than the three interact events makes
        // getPlayer give null and leads to NoSuchMethodException.
        val player = if (args.isNotEmpty()) getPlayer(args[0]) else throw NoSuchMethodException()
        if (player != null) {
            val lastError = this.lastError
            if (lastError != null) {
                player.func_145747_a(TextComponentString(lastError))
                return Unit
            }
            // lastError is null here, so the check above ensures classPath has been set.
            sendCopyableText(classPath!!, player)
        } else {
            throw NoSuchMethodException()
        }
        return Unit
    }

    override fun <T : Any?> getInterface(clasz: Class<T>?): T {
        throw UnsupportedOperationException()
    }

    override fun <T> getInterface(thiz: Any?, clasz: Class<T>?): T {
        throw UnsupportedOperationException()
    }

    companion object {
        const val PKG_HEADER = "package"
    }
}

/**
 * Extracts the acting player from the three interact event types by casting its mcEntity; any
 * other value gives null.
 */
fun getPlayer(e: Any?): EntityPlayer? {
    return when {
        e is BlockEvent.InteractEvent -> e.player.mcEntity as EntityPlayer
        e is NpcEvent.InteractEvent -> e.player.mcEntity as EntityPlayer
        e is ItemEvent.InteractEvent -> e.player.mcEntity as EntityPlayer
        else -> null
    }
}

fun sendCopyableText(content: String, player: EntityPlayer) {
    val text = TextComponentString("Click to copy classpath")
    // SUGGEST_COMMAND puts the classpath into the player's chat input on click instead of running
    // it.
    text.func_150255_a(Style().func_150241_a(ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, content)).func_150228_d(true))
    player.func_145747_a(text)
}
