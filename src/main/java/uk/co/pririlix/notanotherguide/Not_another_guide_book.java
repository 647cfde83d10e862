/*
 * Mod entry point: wires the config, a common-setup hook and server lifecycle listeners, and
 * rebuilds the pack guide index once the server has started.
 */
package uk.co.pririlix.notanotherguide;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

import uk.co.pririlix.notanotherguide.guides.NagPackGuideIndex;

@Mod(Not_another_guide_book.MODID)
public class Not_another_guide_book {
    public static final String MODID = "not_another_guide_book";
    private static final Logger LOGGER = LogUtils.getLogger();

    public Not_another_guide_book(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        // Registers this instance on the game bus so its @SubscribeEvent server handlers run; the
        // mod bus only gets commonSetup.
        NeoForge.EVENT_BUS.register(this);
        // COMMON config type using Config.SPEC; Config's event handlers react only to this spec.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        if (Config.debugLogging) {
            // Logged at DEBUG, so it shows only when debugLogging is on and the logger also has
            // DEBUG enabled.
            LOGGER.debug("Not Another Guide Book common setup.");
        }
    }

    @SubscribeEvent
    public void onServerStarting(final ServerStartingEvent event) {
        if (Config.debugLogging) {
            LOGGER.debug("Not Another Guide Book: server starting.");
        }
    }

    @SubscribeEvent
    public void onServerStarted(final ServerStartedEvent event) {
        // The index is rebuilt here, on ServerStartedEvent, while the starting handler only logs;
        // the debug line then reads the catalog size back through ensureServer.
        NagPackGuideIndex.rebuildServer(event.getServer());
        if (Config.debugLogging) {
            LOGGER.info("[{}] Pack guide index built: {} catalog entr(ies)", MODID,
                    NagPackGuideIndex.ensureServer(event.getServer()).catalog().size());
        }
    }

}
