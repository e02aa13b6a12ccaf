// Stand-in for CustomNPCs' item events: the interact event with its player.
package noppes.npcs.api.event

import noppes.npcs.api.entity.IPlayer

class ItemEvent {
    class InteractEvent(val player: IPlayer)
}
