/*
 * Declares and registers every sound event for the mod. Each constant hands
 * MdrRegistries.SOUND_EVENTS a registry name and a supplier that builds a variable-range
 * SoundEvent, and keeps the DeferredHolder that comes back. The supplier only runs when the
 * registry fires its registration, so a holder's value must not be read before then. The
 * registration calls happen during static initialisation, so this class has to be loaded before
 * the sound-event registry is populated.
 */
package dev.callazo.malisisdoorsreborn.registry;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * All MDR sound events.
 */
public final class MdrSounds
{
    /**
     * Private and empty, so no instance can be made. Loading the class is what runs the register
     * calls, because every static field initialiser below runs once, in declaration order, the
     * first time the class is touched.
     */
    private MdrSounds() { }

    /** Pneumatic door sound. */
    public static final DeferredHolder<SoundEvent, SoundEvent> PNEUMATIC_DOOR =
            MdrRegistries.SOUND_EVENTS.register("pneumatic_door_open",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "pneumatic_door")));

    /** Blast door sound. */
    public static final DeferredHolder<SoundEvent, SoundEvent> BLAST_DOOR =
            MdrRegistries.SOUND_EVENTS.register("blast_door",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "blast_door")));

    /** Sliding door sound. */
    public static final DeferredHolder<SoundEvent, SoundEvent> SLIDING_DOOR =
            MdrRegistries.SOUND_EVENTS.register("sliding_door_open",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "sliding_door")));

    /** Shoji door sound. */
    public static final DeferredHolder<SoundEvent, SoundEvent> SHOJI_DOOR =
            MdrRegistries.SOUND_EVENTS.register("shoji_door_open",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "shoji_door")));

    /** Jail door sound. */
    public static final DeferredHolder<SoundEvent, SoundEvent> JAIL_DOOR =
            MdrRegistries.SOUND_EVENTS.register("jail_door_open",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "jail_door")));

    /** Bostwick gate sound. */
    public static final DeferredHolder<SoundEvent, SoundEvent> BOSTWICK_GATE =
            MdrRegistries.SOUND_EVENTS.register("bostwick_gate",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "bostwick_gate")));

    /** Creaking door sound. */
    public static final DeferredHolder<SoundEvent, SoundEvent> CREAKING_DOOR =
            MdrRegistries.SOUND_EVENTS.register("creaking_door",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "creaking")));

    /** Seal sound. */
    public static final DeferredHolder<SoundEvent, SoundEvent> SEALED =
            MdrRegistries.SOUND_EVENTS.register("sealed",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "sealed")));

    /** Curtain sound. */
    public static final DeferredHolder<SoundEvent, SoundEvent> CURTAIN =
            MdrRegistries.SOUND_EVENTS.register("curtain_open",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "curtain")));

    /** Saloon door sound. */
    public static final DeferredHolder<SoundEvent, SoundEvent> SALOON =
            MdrRegistries.SOUND_EVENTS.register("saloon_open",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "saloon")));

    /** Access card reader click. */
    public static final DeferredHolder<SoundEvent, SoundEvent> ACCESS_CARD_READER_CLICK =
            MdrRegistries.SOUND_EVENTS.register("access_card_reader_click",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "access_card_reader_click")));

    /** Rusty Metal Doors — door opening. */
    public static final DeferredHolder<SoundEvent, SoundEvent> RUSTY_DOOR_OPENING =
            MdrRegistries.SOUND_EVENTS.register("rusty_door_opening",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "rusty_door_opening")));

    /** Rusty Metal Doors — door closing. */
    public static final DeferredHolder<SoundEvent, SoundEvent> RUSTY_DOOR_CLOSING =
            MdrRegistries.SOUND_EVENTS.register("rusty_door_closing",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "rusty_door_closing")));

    /** Rusty Metal Hatches — hatch open. */
    public static final DeferredHolder<SoundEvent, SoundEvent> RUSTY_HATCH_OPEN =
            MdrRegistries.SOUND_EVENTS.register("rusty_hatch_open",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "rusty_hatch_open")));

    /** Rusty Metal Hatches — hatch close. */
    public static final DeferredHolder<SoundEvent, SoundEvent> RUSTY_HATCH_CLOSE =
            MdrRegistries.SOUND_EVENTS.register("rusty_hatch_close",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "rusty_hatch_close")));

    /** Force-Field Doors — field deactivate (door opens). */
    public static final DeferredHolder<SoundEvent, SoundEvent> FORCEFIELD_DOOR_OPEN =
            MdrRegistries.SOUND_EVENTS.register("forcefield_door_open",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "forcefield_off")));

    /** Force-Field Doors — field activate (door closes). */
    public static final DeferredHolder<SoundEvent, SoundEvent> FORCEFIELD_DOOR_CLOSE =
            MdrRegistries.SOUND_EVENTS.register("forcefield_door_close",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "forcefield_on")));

    /** Carriage door opening sound. */
    public static final DeferredHolder<SoundEvent, SoundEvent> CARRIAGE_DOOR_OPENING =
            MdrRegistries.SOUND_EVENTS.register("carriage_door_opening",
                    () -> SoundEvent.createVariableRangeEvent(Identifier.parse("malisisdoorsreborn:carriage_opening")));

    /** Carriage door closing sound. */
    public static final DeferredHolder<SoundEvent, SoundEvent> CARRIAGE_DOOR_CLOSING =
            MdrRegistries.SOUND_EVENTS.register("carriage_door_closing",
                    () -> SoundEvent.createVariableRangeEvent(Identifier.parse("malisisdoorsreborn:carriage_closing")));

    /** Carriage door closed sound. */
    public static final DeferredHolder<SoundEvent, SoundEvent> CARRIAGE_DOOR_CLOSED =
            MdrRegistries.SOUND_EVENTS.register("carriage_door_closed",
                    () -> SoundEvent.createVariableRangeEvent(Identifier.parse("malisisdoorsreborn:carriage_closed")));

    /** Garage door sound. */
    public static final DeferredHolder<SoundEvent, SoundEvent> GARAGE_DOOR =
            MdrRegistries.SOUND_EVENTS.register("garage_door",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "garage")));

    /**
     * From here on, the first argument and the sound location use the same path, unlike the
     * pneumatic, creaking or force-field entries above. For those, code looking the sound up by
     * registry name and the client resolving sounds.json see different strings.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_FIRE_DOOR_MOVE =
            MdrRegistries.SOUND_EVENTS.register("hbm_fire_door_move",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_fire_door_move")));

    /**
     * The alarm gets its own event, separate from move and stop, so it can be played independently
     * of the movement sounds. Sharing one event would tie its volume, and with it the heard range,
     * to the motion sound.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_FIRE_DOOR_ALARM =
            MdrRegistries.SOUND_EVENTS.register("hbm_fire_door_alarm",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_fire_door_alarm")));

    /**
     * Pairs with HBM_FIRE_DOOR_MOVE as the end-of-travel cue. Renaming only the string in
     * Identifier.fromNamespaceAndPath changes which sounds.json entry plays, but leaves the
     * registry name that other code resolves untouched.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_FIRE_DOOR_STOP =
            MdrRegistries.SOUND_EVENTS.register("hbm_fire_door_stop",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_fire_door_stop")));

    /**
     * The same move/stop pattern as the fire door. Because createVariableRangeEvent is used, a
     * call that plays this at volume 2 is heard about twice as far as at volume 1, instead of
     * being capped at one fixed distance.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_SLIDING_SEAL_DOOR_MOVE =
            MdrRegistries.SOUND_EVENTS.register("hbm_sliding_seal_door_move",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_sliding_seal_door_move")));

    /**
     * The stop half of the sliding seal door pair. Registry names in one DeferredRegister must be
     * unique, so copying this block for a new door means changing the first string, or
     * registration fails on the duplicate name.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_SLIDING_SEAL_DOOR_STOP =
            MdrRegistries.SOUND_EVENTS.register("hbm_sliding_seal_door_stop",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_sliding_seal_door_stop")));

    /**
     * The one lever sound in this group, registered apart from the water door's move and stop
     * events. Callers can play it on its own before any movement starts, since each event is a
     * separate registry object.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_WATER_DOOR_LEVER =
            MdrRegistries.SOUND_EVENTS.register("hbm_water_door_lever",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_water_door_lever")));

    /**
     * Its supplier is deferred like every other here: nothing is built when the field is assigned.
     * Calling get() on HBM_WATER_DOOR_MOVE before registration has run fails instead of returning
     * a sound.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_WATER_DOOR_MOVE =
            MdrRegistries.SOUND_EVENTS.register("hbm_water_door_move",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_water_door_move")));

    /**
     * Completes the water door set of lever, move and stop. The namespace is written into the
     * identifier, so the sound file is looked up under malisisdoorsreborn whatever namespace the
     * register itself uses for the registry name.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_WATER_DOOR_STOP =
            MdrRegistries.SOUND_EVENTS.register("hbm_water_door_stop",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_water_door_stop")));

    /**
     * A move/stop pair for the vehicle door, following the fire door layout. The move event is
     * kept separate from the stop event so the two cues can be triggered at different moments.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_VEHICLE_DOOR_MOVE =
            MdrRegistries.SOUND_EVENTS.register("hbm_vehicle_door_move",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_vehicle_door_move")));

    /**
     * The end-of-travel cue for the vehicle door. If the matching sounds.json entry is missing,
     * registration still succeeds, because the client only resolves the location when the sound is
     * played.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_VEHICLE_DOOR_STOP =
            MdrRegistries.SOUND_EVENTS.register("hbm_vehicle_door_stop",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_vehicle_door_stop")));

    /**
     * Starts a three-event set: move, then opened and shut for the two end states, instead of one
     * shared stop. Callers choose between the last two by the direction the door was travelling.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_SLIDING_BLAST_DOOR_MOVE =
            MdrRegistries.SOUND_EVENTS.register("hbm_sliding_blast_door_move",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_sliding_blast_door_move")));

    /**
     * Played for the fully open end state of the sliding blast door. Keeping opened and shut apart
     * lets each end have its own sound file without any branching inside the SoundEvent.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_SLIDING_BLAST_DOOR_OPENED =
            MdrRegistries.SOUND_EVENTS.register("hbm_sliding_blast_door_opened",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_sliding_blast_door_opened")));

    /**
     * The closed-end counterpart of HBM_SLIDING_BLAST_DOOR_OPENED. Registry path and sound path
     * are identical here, so one string names both the registry entry and the sounds.json key.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_SLIDING_BLAST_DOOR_SHUT =
            MdrRegistries.SOUND_EVENTS.register("hbm_sliding_blast_door_shut",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_sliding_blast_door_shut")));

    /**
     * Repeats the move/opened/shut layout of the sliding blast door for the HBM_QE sliding door.
     * The events are distinct registry entries even though the structure is the same, so each can
     * point at its own sound file.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_QE_SLIDING_DOOR_MOVE =
            MdrRegistries.SOUND_EVENTS.register("hbm_qe_sliding_door_move",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_qe_sliding_door_move")));

    /**
     * The fully open cue for the HBM_QE sliding door. Like every holder in this class it is
     * public, static and final, so other classes share this single reference; nothing reassigns it
     * after the class loads.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_QE_SLIDING_DOOR_OPENED =
            MdrRegistries.SOUND_EVENTS.register("hbm_qe_sliding_door_opened",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_qe_sliding_door_opened")));

    /**
     * The shut cue that completes the HBM_QE trio. Adding a fourth state would need a new field
     * here and a matching sounds.json entry under the same path.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_QE_SLIDING_DOOR_SHUT =
            MdrRegistries.SOUND_EVENTS.register("hbm_qe_sliding_door_shut",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_qe_sliding_door_shut")));

    /**
     * Back to a plain move/stop pair for the round airlock door. Its move sound's audible range
     * still grows with the playback volume, as for every event built by createVariableRangeEvent
     * here.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_ROUND_AIRLOCK_DOOR_MOVE =
            MdrRegistries.SOUND_EVENTS.register("hbm_round_airlock_door_move",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_round_airlock_door_move")));

    /**
     * The stop half of the round airlock pair. Holders declared later are registered later by the
     * static initialiser, but the order does not matter to callers, since each value is only read
     * after the whole registry is filled.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_ROUND_AIRLOCK_DOOR_STOP =
            MdrRegistries.SOUND_EVENTS.register("hbm_round_airlock_door_stop",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_round_airlock_door_stop")));

    /**
     * A move/stop pair for the vault door, in the same form as the airlock and vehicle doors. The
     * field name, registry path and sound path all carry the same identifying string.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_VAULT_DOOR_MOVE =
            MdrRegistries.SOUND_EVENTS.register("hbm_vault_door_move",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_vault_door_move")));

    /**
     * The last event registered by this class. Because the field initialisers run in declaration
     * order, any new sound added below it is registered after this one, and it is only registered
     * at all if it stays a static field of this class.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HBM_VAULT_DOOR_STOP =
            MdrRegistries.SOUND_EVENTS.register("hbm_vault_door_stop",
                    () -> SoundEvent.createVariableRangeEvent(
                            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_vault_door_stop")));
}
