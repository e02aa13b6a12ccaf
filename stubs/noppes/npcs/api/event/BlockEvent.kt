// Stand-in for CustomNPCs' block events: the interact event with its player.
package noppes.npcs.api.event

import noppes.npcs.api.entity.IPlayer

class BlockEvent {
    class InteractEvent(val player: IPlayer)
}
