/*
 * Compiles Kotlin scripts into classes, keeps each script's source in world save data, and keeps
 * the compiled classes in memory under a package-qualified key. initCodePool must set the engine
 * factory before anything compiles, because fromCode reads it. put compiles one script and stores
 * both its source and its class, while refresh rebuilds the in-memory map from every stored
 * source. get, has and keys read only the in-memory map, but remove clears both stores.
 */
package moe.pelverex.kotlin.pool

import java.io.InputStreamReader
import java.io.PrintWriter
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap
import javax.script.Invocable
import javax.script.ScriptEngineFactory
import javax.script.ScriptException
import jdk.internal.dynalink.beans.StaticClass
import kotlin.reflect.KClass
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import net.minecraft.nbt.NBTTagCompound
import net.minecraft.world.World
import net.minecraft.world.WorldServer
import net.minecraft.world.storage.WorldSavedData
import net.minecraftforge.common.DimensionManager

object KotlinPool {
    /**
     * Compiled classes keyed by classpath; this is a concurrent map because refresh fills it from
     * parallel coroutines.
     */
    val objMap = ConcurrentHashMap<String, StaticClass>()
    lateinit var FACTORY : ScriptEngineFactory
    fun initCodePool(fac: ScriptEngineFactory) {
        FACTORY = fac
    }
    // Evaluates the script and returns the class handed back by its "result" function; a script that
    // fails throws ScriptException with its error as the cause
    private fun fromCode(code: String) : Class<*>? {
        val engine = FACTORY.scriptEngine
        require(engine is Invocable)
        // Each call builds a fresh engine and connects its input and output to the process's
        // standard streams.
        engine.context.reader = InputStreamReader(System.`in`)
        engine.context.writer = PrintWriter(System.out)
        engine.context.errorWriter = PrintWriter(System.err)
        try {
            engine.eval(code)
            // A KClass is unwrapped to its Java class, and any other return value gives null,
            // which put then turns into an error.
            return when (val clazz = engine.invokeFunction("result")) {
                is KClass<*> -> {
                    clazz.java
                }

                is Class<*> -> {
                    clazz
                }

                else -> null
            }
        } catch (e: NoSuchMethodException) {
            log("Scripts should have a \"result\" function returning the class")
        } catch (e: Exception) {
            KotlinPoolMod.logger.warn("Script Errored...", e)
            // This also catches a ScriptException thrown by eval, so callers get a ScriptException
            // that wraps the original error.
            throw ScriptException(e)
        }
        return null
    }
    // Recompiles every stored script concurrently and waits for all of them to finish
    @JvmStatic
    fun refresh() {
        // The map is cleared first, so until the joins below finish, get and has miss any script
        // that has not been recompiled yet.
        objMap.clear()
        val workers = LinkedHashSet<Job>()
        CodePool.keySet().forEach { classpath ->
            val script = CodePool[classpath] ?: return@forEach
            workers += GlobalScope.launch {
                // A script that fails or returns no class is skipped, which leaves its source
                // stored but no entry in objMap.
                val c = try { fromCode(script) } catch (e: ScriptException) { null } ?: return@launch
                objMap[classpath] = StaticClass.forClass(c)
            }
        }
        // Blocks the caller until every launched compile has finished.
        runBlocking {
            workers.forEach { it.join() }
        }
    }
    @JvmStatic
    fun keys(): Set<String> = objMap.keys
    object CodePool {
        private const val NBT_TAG = "mcg.npc.codemap.kotlin"
        private fun getData(world: World) : SaveData {
            val storage = world.perWorldStorage
            // Reuses the SaveData already held under NBT_TAG, or else creates one and registers it
            // with the storage.
            return storage.func_75742_a(SaveData::class.java, NBT_TAG) as SaveData?
                ?: SaveData(NBT_TAG).also { storage.func_75745_a(NBT_TAG, it) }
        }
        /**
         * A missing key gives an empty string rather than null.
         */
        operator fun get(world: World, key: String) = getData(world).let{ it.codeMap.run { if (containsKey(key)) get(key) else "" } }
        fun put(world: World, key: String, value: String) = getData(world).apply { codeMap[key] = value }.func_76185_a()
        /**
         * Dimension 0 holds all pooled sources, and every overload below that takes no world goes
         * through it.
         */
        fun world(): WorldServer = DimensionManager.getWorld(0)
        operator fun get(key: String) = get(world(), key)
        fun put(key: String, value: String) = put(world(), key, value)
        fun keySet(): Set<String> = getData(world()).codeMap.keys
        fun has(id: String?) = getData(world()).codeMap.containsKey(id)
        fun remove(id: String?) = getData(world()).apply { codeMap.remove(id) }.func_76185_a()
        class SaveData (mapName: String): WorldSavedData(mapName){
            var codeMap = LinkedHashMap<String, String>()
            override fun func_76184_a(nbt: NBTTagCompound) {
                // A tag with no keys leaves the current map as it is instead of clearing it.
                if (nbt.func_150296_c().isEmpty()) return
                KotlinPoolMod.logger.info("CodePool loading...")
                codeMap.clear()
                // Each tag key becomes a classpath, and its string value becomes that script's
                // source.
                nbt.func_150296_c().forEach { codeMap += it to nbt.func_74779_i(it) }
            }
            override fun func_189551_b(nbt: NBTTagCompound) = nbt.apply {
                // With nothing stored, the tag is returned unchanged.
                if (codeMap.isEmpty()) return nbt
                codeMap.forEach { (k,v) ->
                    if (v != null) func_74778_a(k,v)
                    else func_82580_o(k)
                }
                KotlinPoolMod.logger.info("CodePool saving...")
            }
        }
    }
    /**
     * Returns the classpath the script was stored under; a script whose result is not a class
     * throws instead of storing anything.
     */
    @JvmStatic
    fun put(pkg: String, code: String) = fromCode(code)?.let {
        getClassPath(pkg,it).apply {
            // Locking on CodePool keeps the source and the class for one key written together when
            // several puts run at once.
            synchronized(CodePool) {
                CodePool.put(this, code)
                objMap[this] = StaticClass.forClass(it)
            }
        }
    } ?: throw ScriptException("No results put into the code pool.\n" +
                "Pooled scripts should invoke KotlinPool.putResult in itself")
    /**
     * For the package "a.b" and a class Foo, the key is "a.b.Foo".
     */
    fun getClassPath(pkg: String, clazz: Class<*>) = "$pkg.${clazz.simpleName}"
    /**
     * Checks only the compiled classes, so a stored source that failed to compile reports false.
     */
    @JvmStatic
    fun has(id: String?) = id in objMap.keys
    /**
     * Returns true when either store held the id, and then removes it from both.
     */
    @JvmStatic
    fun remove(id: String?) = when {
        CodePool.has(id) || id in objMap.keys -> {
            CodePool.remove(id); objMap.remove(id); true
        }
        else -> false
    }
    /**
     * Returns the StaticClass for the id, or null when no class was compiled under it.
     */
    @JvmStatic
    fun get(id: String) = when (id) {
        in objMap.keys -> objMap[id]
        else -> null
    }
}
