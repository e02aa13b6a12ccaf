// Stand-in for Minecraft's chat text: a plain string with a style.
package net.minecraft.util.text

import net.minecraft.util.text.event.ClickEvent

interface ITextComponent

class TextComponentString(private val text: String) : ITextComponent {
    private var style = Style()
    fun func_150255_a(style: Style) = apply { this.style = style }
    /**
     * Unlike Minecraft's debug form, gives text with click and underline tags.
     */
    override fun toString() = text + (style.clickEvent?.let { " [${it.action}: ${it.value}]" } ?: "") +
        (if (style.underlined) " (underlined)" else "")
}

class Style {
    var clickEvent: ClickEvent? = null
    var underlined = false
    fun func_150241_a(event: ClickEvent) = apply { clickEvent = event }
    fun func_150228_d(underlined: Boolean) = apply { this.underlined = underlined }
}
