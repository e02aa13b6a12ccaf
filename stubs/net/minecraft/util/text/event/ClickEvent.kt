// Stand-in for Minecraft's chat click event.
package net.minecraft.util.text.event

class ClickEvent(val action: Action, val value: String) {
    enum class Action { SUGGEST_COMMAND }
}
