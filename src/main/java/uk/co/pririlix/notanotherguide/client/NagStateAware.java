package uk.co.pririlix.notanotherguide.client;

/** Screens that can refresh NAG gate flags from synced server state. */
public interface NagStateAware {
    /**
     * Called with server-synced flags; implementations may rebuild their widgets in response.
     */
    void applyNagState(boolean firstJoinDone, boolean deadAirResolved, boolean deadAirTook);
}
