// Stand-in for CustomNPCs' ScriptController: the JSR-223 engine factories on the classpath, by language name.
package noppes.npcs.controllers

import javax.script.ScriptEngineFactory
import javax.script.ScriptEngineManager

class ScriptController {
    val factories: Map<String, ScriptEngineFactory> =
        ScriptEngineManager().engineFactories.associateBy { it.languageName.lowercase() }

    companion object {
        @JvmField
        val Instance = ScriptController()
    }
}
