/*
 * Describes a JSR-223 script engine factory that reports the name pooled-kotlin along with its own
 * MIME type and file extension, and builds engines bound to itself.
 */
package moe.pelverex.kotlin.pool

import javax.script.ScriptEngine
import org.jetbrains.kotlin.cli.common.repl.KotlinJsr223JvmScriptEngineFactoryBase

class PooledKotlinScriptEngineFactoryWrapper: KotlinJsr223JvmScriptEngineFactoryBase() {
    /**
     * Each call returns a new engine wrapper that holds this factory.
     */
    override fun getScriptEngine(): ScriptEngine =
        PooledKotlinScriptEngineWrapper(this)
    override fun getEngineName(): String =
        scriptName
    override fun getLanguageName(): String =
        scriptName
    override fun getMimeTypes(): List<String> =
        listOf(mime)
    override fun getExtensions(): List<String> =
        listOf(scriptExtension)
    override fun getNames(): List<String> =
        listOf(scriptName)
    companion object{
        const val scriptName = "pooled-kotlin"
        const val mime = "text/kotlin-cnpc"
        const val scriptExtension = "cnpc.kts"
    }

}
