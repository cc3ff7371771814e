/*
 * Registers every custom payload of the "limitless" channel with NeoForge networking when the
 * mod-bus registration event fires. Two payloads go from client to server and the other fourteen
 * go from server to client. Each registration pairs a payload's type id with its stream codec and
 * a lambda that forwards to that payload's static handle method. Each payload record therefore
 * defines its own wire format and dispatch, and this class only wires them into the protocol.
 */
package net.galvador.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * RegisterPayloadHandlersEvent is posted on the mod event bus, so the subscription must name
 * Bus.MOD; on the game bus this method would never run.
 */
@EventBusSubscriber(modid = "limitless", bus = EventBusSubscriber.Bus.MOD)
public class GojoNetwork {

    /**
     * Runs once during mod loading. A payload type missing from this chain cannot be sent or
     * received, so each new payload record must be added here as well.
     */
    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The registrar namespace matches the "limitless" namespace in each payload's TYPE id.
        // Handlers registered with playToServer run for packets a client sends, and those
        // registered with playToClient run for packets the server sends. The direction chosen here
        // must match the side that sends the packet.
        event.registrar("limitless")
                .playToServer(GojoAbilityPayload.TYPE,
                        GojoAbilityPayload.PLAY_STREAM_CODEC,
                        (payload, context) -> GojoAbilityPayload.handle(payload, context))
                .playToServer(GojoTechniqueUsePayload.TYPE,
                        GojoTechniqueUsePayload.STREAM_CODEC,
                        (payload, context) -> GojoTechniqueUsePayload.handle(payload, context))
                .playToClient(LapseBlueBlockDebrisPayload.TYPE,
                        LapseBlueBlockDebrisPayload.STREAM_CODEC,
                        (payload, context) -> LapseBlueBlockDebrisPayload.handle(payload, context))
                .playToClient(GojoEnergySyncPayload.TYPE,
                        GojoEnergySyncPayload.STREAM_CODEC,
                        (payload, context) -> GojoEnergySyncPayload.handle(payload, context))
                .playToClient(GojoCooldownSyncPayload.TYPE,
                        GojoCooldownSyncPayload.STREAM_CODEC,
                        (payload, context) -> GojoCooldownSyncPayload.handle(payload, context))
                .playToClient(SixEyesTargetSyncPayload.TYPE,
                        SixEyesTargetSyncPayload.STREAM_CODEC,
                        (payload, context) -> SixEyesTargetSyncPayload.handle(payload, context))
                .playToClient(DomainClashSyncPayload.TYPE,
                        DomainClashSyncPayload.STREAM_CODEC,
                        (payload, context) -> DomainClashSyncPayload.handle(payload, context))
                .playToClient(DomainClashDamageSyncPayload.TYPE,
                        DomainClashDamageSyncPayload.STREAM_CODEC,
                        (payload, context) -> DomainClashDamageSyncPayload.handle(payload, context))
                .playToClient(HandAnimatorOpenPayload.TYPE,
                        HandAnimatorOpenPayload.STREAM_CODEC,
                        (payload, context) -> HandAnimatorOpenPayload.handle(payload, context))
                .playToClient(ChantPanelPayload.TYPE,
                        ChantPanelPayload.STREAM_CODEC,
                        (payload, context) -> ChantPanelPayload.handle(payload, context))
                .playToClient(VeilSyncPayload.TYPE,
                        VeilSyncPayload.STREAM_CODEC,
                        (payload, context) -> VeilSyncPayload.handle(payload, context))
                .playToClient(ShortDomainAfterimagePayload.TYPE,
                        ShortDomainAfterimagePayload.STREAM_CODEC,
                        (payload, context) -> ShortDomainAfterimagePayload.handle(payload, context))
                .playToClient(FlightEnergySyncPayload.TYPE,
                        FlightEnergySyncPayload.STREAM_CODEC,
                        (payload, context) -> FlightEnergySyncPayload.handle(payload, context))
                .playToClient(TechniqueScreenShakePayload.TYPE,
                        TechniqueScreenShakePayload.STREAM_CODEC,
                        (payload, context) -> TechniqueScreenShakePayload.handle(payload, context))
                .playToClient(BlackFlashBurstPayload.TYPE,
                        BlackFlashBurstPayload.STREAM_CODEC,
                        (payload, context) -> BlackFlashBurstPayload.handle(payload, context))
                .playToClient(GojoPlayerVisualStatePayload.TYPE,
                        GojoPlayerVisualStatePayload.STREAM_CODEC,
                        (payload, context) -> GojoPlayerVisualStatePayload.handle(payload, context));
    }
}
