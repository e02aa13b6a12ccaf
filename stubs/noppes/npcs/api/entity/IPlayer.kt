// Stand-in for CustomNPCs' scripted player, wrapping the Minecraft player.
package noppes.npcs.api.entity

import net.minecraft.entity.player.EntityPlayer

class IPlayer(val mcEntity: EntityPlayer)
