// Stand-ins for the Forge events that a mod's entry points receive.
package net.minecraftforge.fml.common.event

import org.apache.logging.log4j.Logger

class FMLPreInitializationEvent(val modLog: Logger)

class FMLServerStartingEvent
