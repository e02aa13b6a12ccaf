/*
 * Logs a message through KotlinPoolMod.logger when no server instance exists. Otherwise it hands a
 * block to server.func_152344_a, which runs a helpop command or sends a text component, depending
 * on func_71262_S.
 */
package moe.pelverex.kotlin.pool

import net.minecraft.util.text.TextComponentString
import net.minecraftforge.fml.common.FMLCommonHandler

fun log(info: String) {
    val server = FMLCommonHandler.instance().minecraftServerInstance
    if (server === null) {
        KotlinPoolMod.logger.info(info)
    } else {
        server.func_152344_a {
            if (server.func_71262_S()) {
                server.field_71321_q.func_71556_a(server, "helpop $info")
            } else {
                server.func_184103_al().func_148539_a(TextComponentString(info))
            }
        }
    }
}
