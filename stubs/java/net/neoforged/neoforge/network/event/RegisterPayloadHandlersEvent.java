// Stand-in for NeoForge 21.1 / FML (not served here): only what the mod and the stand-in host call.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    /**
     * The version is ignored here; NeoForge's registrar keeps it.
     */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
