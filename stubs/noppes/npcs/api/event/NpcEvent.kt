// Stand-in for CustomNPCs' npc events: the interact event with its player.
package noppes.npcs.api.event

import noppes.npcs.api.entity.IPlayer

class NpcEvent {
    class InteractEvent(val player: IPlayer)
}
