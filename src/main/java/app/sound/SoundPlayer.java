/*
 * Plays game sound effects for incoming packets through an Android SoundPool that a subclass
 * supplies. The constructor gives a priority to each packet type that may make a sound, init loads
 * the samples and starts a task that repeats every 8 ms, and play just queues a request, so sounds
 * start on the scheduler thread and not on the caller's. Load-completion callbacks mark samples as
 * playable, either by mapping shared samples to their packet types or by setting a per-sample
 * ready id. The queued task picks a sample for each packet, derives stereo volume from the event's
 * horizontal position, and records charge streams so a later split or eject can stop them. init
 * must run before play or release.
 */
package app.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import app.action.ArenaRankAchievedPacket;
import app.action.BlobStatusPacket;
import app.action.ChargePacket;
import app.action.EatSpecialObjectsPacket;
import app.action.EjectPacket;
import app.action.EndMissionPacket;
import app.action.Packet;
import app.action.Split;

import app.model.SettingsManager;

import app.game.ParticleType2;

import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import logging.Logger;

import software.torrozo.nebulous.R;

/**
 * Subclasses supply the SoundPool through createSoundPool; init registers this object as that
 * pool's load listener.
 */
public abstract class SoundPlayer implements SoundPool.OnLoadCompleteListener
{
	private AudioManager audioManager;
	private SettingsManager settings;
	/**
	 * Maps a sample id returned by SoundPool.load to all packet types that share that sample; only
	 * onLoadComplete reads it, to fill loadedSoundIds.
	 */
	private final Map<Integer, Packet.OpCode[]> eventSounds = new ConcurrentHashMap<>();
	/**
	 * Maps a packet type to its loaded sample id. A type is absent until its sample's load
	 * callback arrives, so the playback lookup returns null and the sound is skipped. The map is
	 * concurrent because the load callback and the playback thread both use it.
	 */
	private final Map<Packet.OpCode, Integer> loadedSoundIds = new ConcurrentHashMap<>();
	/**
	 * Maps a packet type to the priority passed to SoundPool.play, where a larger number ranks
	 * higher. It also acts as the filter that decides which packet types are queued at all.
	 */
	private final Map<Packet.OpCode, Integer> soundPriorities = new ConcurrentHashMap<>();
	private final Random random = new Random(System.nanoTime());
	private SoundPool soundPool;
	private PlaybackTask playbackTask;
	/**
	 * Each sound below has a load id from SoundPool.load and a ready id. init sets the ready id to
	 * the load id minus one, and onLoadComplete makes it equal to the load id, so the two being
	 * equal means the sample has finished loading.
	 */
	private int coinLoadId = 0;
	private int coinReadyId = -1;
	private int bombLoadId = 0;
	private int bombReadyId = -1;
	private int ejectChargeLoadId = 0;
	private int ejectChargeReadyId = -1;
	private int splitChargeLoadId = 0;
	private int splitChargeReadyId = -1;
	private int poisonLoadId = 0;
	private int poisonReadyId = -1;
	private int freezeLoadId = 0;
	private int freezeReadyId = -1;
	private int zapLoadId = 0;
	private int zapReadyId = -1;
	private int speedLoadId = 0;
	private int speedReadyId = -1;
	private int shieldLoadId = 0;
	private int shieldReadyId = -1;
	private int chainLoadId = 0;
	private int chainReadyId = -1;
	private int recombinePuLoadId = 0;
	private int recombinePuReadyId = -1;
    private int splatLoadId = 0;
    private int splatReadyId = -1;
	private int note1LoadId = 0;
	private int note1ReadyId = -1;
	private int note2LoadId = 0;
	private int note2ReadyId = -1;
	private int note3LoadId = 0;
	private int note3ReadyId = -1;
	private int brDeathLoadId = 0;
	private int brDeathReadyId = 0;
	private int gunLoadId = 0;
	private int gunReadyId = 0;
	private int rlglLoadId = 0;
	private int rlglReadyId = 0;
	/**
	 * A single thread runs PlaybackTask, so the SoundPool play and stop calls and the stream
	 * arrays are all used from that one thread.
	 */
	private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Stream ids of eject and split charge sounds, indexed by the index carried in the charge
	 * packet. 0 marks an empty slot, which matches the 0 that SoundPool.play returns on failure.
	 * An index outside 0 to 99 throws inside run and is logged there.
	 */
	private int[] ejectStreams = new int[100];
	private int[] splitStreams = new int[100];

	/**
	 * Priorities range from 1 for dot eating to 9 for TIMER_WARNING and RLGL_STATE. Any type left
	 * out of this table is dropped by play and never reaches the playback switch.
	 */
	SoundPlayer()
	{
		soundPriorities.put(Packet.OpCode.EAT_DOTS, 1);

		soundPriorities.put(Packet.OpCode.EAT_SPECIAL_OBJECTS, 2);
		soundPriorities.put(Packet.OpCode.EAT_SERVER_BLOB, 2);

		soundPriorities.put(Packet.OpCode.CHARGE, 3);
		soundPriorities.put(Packet.OpCode.EJECT, 3);
		soundPriorities.put(Packet.OpCode.LP_COUNT, 3);
		soundPriorities.put(Packet.OpCode.RLGL_DEATH, 3);

		soundPriorities.put(Packet.OpCode.EAT_CAKE, 4);
		soundPriorities.put(Packet.OpCode.EAT_SMBH, 4);
		soundPriorities.put(Packet.OpCode.CLEAR_EFFECTS, 4);
		soundPriorities.put(Packet.OpCode.MINIMAP, 4);
		soundPriorities.put(Packet.OpCode.RECOMBINE, 4);
		soundPriorities.put(Packet.OpCode.TELEPORT, 4);

		soundPriorities.put(Packet.OpCode.EAT_BLOB, 5);
		soundPriorities.put(Packet.OpCode.BLOB_LOST, 5);
		soundPriorities.put(Packet.OpCode.BLOB_EXPLODE, 5);

		soundPriorities.put(Packet.OpCode.BLOB_STATUS, 6);

		soundPriorities.put(Packet.OpCode.SPLIT, 7);
		soundPriorities.put(Packet.OpCode.SHOOT, 7);

		soundPriorities.put(Packet.OpCode.DESTROY_ASTEROID, 8);

		soundPriorities.put(Packet.OpCode.CTF_FLAG_DROPPED, 8);
		soundPriorities.put(Packet.OpCode.CTF_FLAG_RETURNED, 8);
		soundPriorities.put(Packet.OpCode.CTF_FLAG_STOLEN, 8);
		soundPriorities.put(Packet.OpCode.CTF_SCORE, 8);
		soundPriorities.put(Packet.OpCode.CTF_GAINED, 8);
		soundPriorities.put(Packet.OpCode.DOM_CP_GAINED, 8);
		soundPriorities.put(Packet.OpCode.DOM_CP_LOST, 8);
		soundPriorities.put(Packet.OpCode.ACHIEVEMENT_EARNED, 8);
		soundPriorities.put(Packet.OpCode.DQ_COMPLETED, 8);
		soundPriorities.put(Packet.OpCode.LEVEL_UP, 8);
		soundPriorities.put(Packet.OpCode.ARENA_RANK_ACHIEVED, 8);
		soundPriorities.put(Packet.OpCode.CLAN_WAR_WON, 8);
		soundPriorities.put(Packet.OpCode.PLASMA_REWARD, 8);
		soundPriorities.put(Packet.OpCode.END_MISSION, 8);

		soundPriorities.put(Packet.OpCode.TIMER_WARNING, 9);
		soundPriorities.put(Packet.OpCode.RLGL_STATE, 9);
	}


	public void init(Context context, SettingsManager settings)
	{
		this.settings = settings;

		soundPool = createSoundPool();
		soundPool.setOnLoadCompleteListener(this);

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// Uses the 48 kHz variant of every sample when the device reports an output rate whose
		// text starts with "48". On older releases without the property, or when it is null, the
		// default files load instead.
		boolean use48_000Hz = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			String sampleRateStr = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			if (sampleRateStr != null && sampleRateStr.startsWith("48"))
				use48_000Hz = true;
		}

		//eat dot
		int soundID = soundPool.load(context, use48_000Hz ? R.raw.eat_dot_48 : R.raw.eat_dot, soundPriorities.get(Packet.OpCode.EAT_DOTS));
		// The sample id from load becomes the key for the packet types it serves; onLoadComplete
		// later copies it into loadedSoundIds for each of them.
		eventSounds.put(soundID, new Packet.OpCode[]
				{
						Packet.OpCode.EAT_DOTS
				});

		//eat blob + server blob
		soundID = soundPool.load(context, use48_000Hz ? R.raw.eat_blob_48 : R.raw.eat_blob, soundPriorities.get(Packet.OpCode.EAT_BLOB));
		// Both EAT_BLOB and EAT_SERVER_BLOB become playable at once when this shared sample loads.
		eventSounds.put(soundID, new Packet.OpCode[]
				{
						Packet.OpCode.EAT_BLOB, Packet.OpCode.EAT_SERVER_BLOB
				});

		soundID = soundPool.load(context, use48_000Hz ? R.raw.eat_so_48 : R.raw.eat_so, soundPriorities.get(Packet.OpCode.EAT_SPECIAL_OBJECTS));
		eventSounds.put(soundID, new Packet.OpCode[]
				{
						Packet.OpCode.EAT_SPECIAL_OBJECTS
				});

		soundID = soundPool.load(context, use48_000Hz ? R.raw.blob_explode_48 : R.raw.blob_explode, soundPriorities.get(Packet.OpCode.BLOB_EXPLODE));
		eventSounds.put(soundID, new Packet.OpCode[]
				{
						Packet.OpCode.BLOB_EXPLODE
				});

		soundID = soundPool.load(context, use48_000Hz ? R.raw.blob_lost_48 : R.raw.blob_lost, soundPriorities.get(Packet.OpCode.BLOB_LOST));
		eventSounds.put(soundID, new Packet.OpCode[]
				{
						Packet.OpCode.BLOB_LOST
				});

		soundID = soundPool.load(context, use48_000Hz ? R.raw.asteroid_explosion_48 : R.raw.asteroid_explosion, soundPriorities.get(Packet.OpCode.DESTROY_ASTEROID));
		eventSounds.put(soundID, new Packet.OpCode[]
				{
						Packet.OpCode.DESTROY_ASTEROID
				});

		soundID = soundPool.load(context, use48_000Hz ? R.raw.recombine_48 : R.raw.recombine, soundPriorities.get(Packet.OpCode.RECOMBINE));
		eventSounds.put(soundID, new Packet.OpCode[]
				{
						Packet.OpCode.RECOMBINE
				});

		soundID = soundPool.load(context, use48_000Hz ? R.raw.eat_smbh_48 : R.raw.eat_smbh, soundPriorities.get(Packet.OpCode.EAT_SMBH));
		// This one sample serves four packet types. BLOB_STATUS flag 0x1000 also reuses it through
		// the EAT_SMBH entry.
		eventSounds.put(soundID, new Packet.OpCode[]
				{
						Packet.OpCode.EAT_SMBH, Packet.OpCode.CTF_SCORE, Packet.OpCode.EAT_CAKE, Packet.OpCode.CLEAR_EFFECTS
				});

		soundID = soundPool.load(context, use48_000Hz ? R.raw.minimap_48 : R.raw.minimap, soundPriorities.get(Packet.OpCode.MINIMAP));
		eventSounds.put(soundID, new Packet.OpCode[]
				{
						Packet.OpCode.MINIMAP
				});

		soundID = soundPool.load(context, use48_000Hz ? R.raw.eject_48 : R.raw.eject, soundPriorities.get(Packet.OpCode.EJECT));
		eventSounds.put(soundID, new Packet.OpCode[]
				{
						Packet.OpCode.EJECT
				});

		soundID = soundPool.load(context, use48_000Hz ? R.raw.split_48 : R.raw.split, soundPriorities.get(Packet.OpCode.SPLIT));
		eventSounds.put(soundID, new Packet.OpCode[]
				{
						Packet.OpCode.SPLIT
				});

		soundID = soundPool.load(context, use48_000Hz ? R.raw.good_48 : R.raw.good, soundPriorities.get(Packet.OpCode.CTF_FLAG_RETURNED));
		eventSounds.put(soundID, new Packet.OpCode[]
				{
						Packet.OpCode.CTF_FLAG_RETURNED, Packet.OpCode.CTF_GAINED, Packet.OpCode.DOM_CP_GAINED
				});

		soundID = soundPool.load(context, use48_000Hz ? R.raw.bad_48 : R.raw.bad, soundPriorities.get(Packet.OpCode.CTF_FLAG_DROPPED));
		eventSounds.put(soundID, new Packet.OpCode[]
				{
						Packet.OpCode.CTF_FLAG_DROPPED, Packet.OpCode.CTF_FLAG_STOLEN, Packet.OpCode.DOM_CP_LOST
				});

		// Seven reward types share this sample. END_MISSION uses it only on success, because run
		// swaps in the BLOB_LOST sample on failure. ARENA_RANK_ACHIEVED is muted unless the rank
		// is 1.
		soundID = soundPool.load(context, use48_000Hz ? R.raw.achieve_dq_sound_48 : R.raw.achieve_dq_sound, soundPriorities.get(Packet.OpCode.ACHIEVEMENT_EARNED));
		eventSounds.put(soundID, new Packet.OpCode[]
				{
						Packet.OpCode.ACHIEVEMENT_EARNED, Packet.OpCode.DQ_COMPLETED, Packet.OpCode.LEVEL_UP, Packet.OpCode.ARENA_RANK_ACHIEVED, Packet.OpCode.CLAN_WAR_WON, Packet.OpCode.PLASMA_REWARD, Packet.OpCode.END_MISSION
				});

		soundID = soundPool.load(context, use48_000Hz ? R.raw.timer_warning_48 : R.raw.timer_warning, soundPriorities.get(Packet.OpCode.TIMER_WARNING));
		eventSounds.put(soundID, new Packet.OpCode[]
				{
						Packet.OpCode.TIMER_WARNING
				});

		// BLOB_STATUS flags 0x100 and 0x2000 also use this sample through the TELEPORT entry in
		// loadedSoundIds.
		soundID = soundPool.load(context, use48_000Hz ? R.raw.teleport_48 : R.raw.teleport, soundPriorities.get(Packet.OpCode.TELEPORT));
		eventSounds.put(soundID, new Packet.OpCode[]
				{
						Packet.OpCode.TELEPORT
				});

		soundID = soundPool.load(context, use48_000Hz ? R.raw.shoot_48 : R.raw.shoot, soundPriorities.get(Packet.OpCode.SHOOT));
		eventSounds.put(soundID, new Packet.OpCode[]
				{
						Packet.OpCode.SHOOT
				});

		// Samples loaded from here on are not in eventSounds; run picks them by case and flag. A
		// ready id one below the load id stays unequal until onLoadComplete reports that sample:
		// load id 20 gives ready id 19 until the callback sets it to 20.
		coinLoadId = soundPool.load(context, use48_000Hz ? R.raw.coin_48 : R.raw.coin, soundPriorities.get(Packet.OpCode.EAT_SPECIAL_OBJECTS));
		coinReadyId = coinLoadId - 1;
		// Both charge samples have their playing streams recorded in run, so the matching split or
		// eject that follows can stop them.
		ejectChargeLoadId = soundPool.load(context, use48_000Hz ? R.raw.eject_charge_48 : R.raw.eject_charge, soundPriorities.get(Packet.OpCode.CHARGE));
		ejectChargeReadyId = ejectChargeLoadId - 1;
		splitChargeLoadId = soundPool.load(context, use48_000Hz ? R.raw.split_charge_48 : R.raw.split_charge, soundPriorities.get(Packet.OpCode.CHARGE));
		splitChargeReadyId = splitChargeLoadId - 1;
		bombLoadId = soundPool.load(context, use48_000Hz ? R.raw.bomb_48 : R.raw.bomb, soundPriorities.get(Packet.OpCode.BLOB_STATUS));
		bombReadyId = bombLoadId - 1;
		zapLoadId = soundPool.load(context, use48_000Hz ? R.raw.zap_48 : R.raw.zap, soundPriorities.get(Packet.OpCode.BLOB_STATUS));
		zapReadyId = zapLoadId - 1;
		poisonLoadId = soundPool.load(context, use48_000Hz ? R.raw.poison_48 : R.raw.poison, soundPriorities.get(Packet.OpCode.BLOB_STATUS));
		poisonReadyId = poisonLoadId - 1;
		freezeLoadId = soundPool.load(context, use48_000Hz ? R.raw.freeze_48 : R.raw.freeze, soundPriorities.get(Packet.OpCode.BLOB_STATUS));
		freezeReadyId = freezeLoadId - 1;
		speedLoadId = soundPool.load(context, use48_000Hz ? R.raw.speed_48 : R.raw.speed, soundPriorities.get(Packet.OpCode.BLOB_STATUS));
		speedReadyId = speedLoadId - 1;
		shieldLoadId = soundPool.load(context, use48_000Hz ? R.raw.shield_48 : R.raw.shield, soundPriorities.get(Packet.OpCode.BLOB_STATUS));
		shieldReadyId = shieldLoadId - 1;
		chainLoadId = soundPool.load(context, use48_000Hz ? R.raw.chain_48 : R.raw.chain, soundPriorities.get(Packet.OpCode.BLOB_STATUS));
		chainReadyId = chainLoadId - 1;
		recombinePuLoadId = soundPool.load(context, use48_000Hz ? R.raw.recombine_pu_48 : R.raw.recombine_pu, soundPriorities.get(Packet.OpCode.BLOB_STATUS));
		recombinePuReadyId = recombinePuLoadId - 1;
        splatLoadId = soundPool.load(context, use48_000Hz ? R.raw.splat_48 : R.raw.splat, soundPriorities.get(Packet.OpCode.BLOB_STATUS));
        splatReadyId = splatLoadId - 1;
		note1LoadId = soundPool.load(context, use48_000Hz ? R.raw.note1_48 : R.raw.note1, soundPriorities.get(Packet.OpCode.EAT_SPECIAL_OBJECTS));
		note1ReadyId = note1LoadId - 1;
		note2LoadId = soundPool.load(context, use48_000Hz ? R.raw.note2_48 : R.raw.note2, soundPriorities.get(Packet.OpCode.EAT_SPECIAL_OBJECTS));
		note2ReadyId = note2LoadId - 1;
		note3LoadId = soundPool.load(context, use48_000Hz ? R.raw.note3_48 : R.raw.note3, soundPriorities.get(Packet.OpCode.EAT_SPECIAL_OBJECTS));
		note3ReadyId = note3LoadId - 1;
		brDeathLoadId = soundPool.load(context, use48_000Hz ? R.raw.br_death_48 : R.raw.br_death, soundPriorities.get(Packet.OpCode.LP_COUNT));
		brDeathReadyId = brDeathLoadId - 1;
		gunLoadId = soundPool.load(context, use48_000Hz ? R.raw.gun_48 : R.raw.gun, soundPriorities.get(Packet.OpCode.RLGL_DEATH));
		gunReadyId = gunLoadId - 1;
		rlglLoadId = soundPool.load(context, use48_000Hz ? R.raw.rlgl_48 : R.raw.rlgl, soundPriorities.get(Packet.OpCode.RLGL_STATE));
		rlglReadyId = rlglLoadId - 1;
		soundPool.load(context, use48_000Hz ? R.raw.minimap_48 : R.raw.minimap, soundPriorities.get(Packet.OpCode.MINIMAP));

		//queue playback on a repeating schedule
		playbackTask = new PlaybackTask();
		// Starts at once and repeats every 8 ms. Each run drains whatever requests are queued at
		// that moment, so a sound queued by play waits for the next tick.
		scheduler.scheduleAtFixedRate(playbackTask, 0, 8, TimeUnit.MILLISECONDS);
	}


	/**
	 * Order matters: the task is cancelled and the scheduler is shut down, with up to 500 ms for a
	 * drain in progress to end, before the pool that drain uses is released. An interruption is
	 * only printed, and the pool is released anyway.
	 */
	public void release()
	{
		playbackTask.cancelled = true;
		scheduler.shutdown();
		try
		{
			scheduler.awaitTermination(500, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex)
		{
			ex.printStackTrace();
		}
		soundPool.release();
	}


	//queues the event's sound if its type has a priority
	public void play(Packet packet, float x, float listenerX, float size, float range, float randomizedZoom, float localPlayerId)
	{
		// Types without a priority are dropped here, which is why run can unbox
		// soundPriorities.get without a null check. Requests made after release are discarded by
		// enqueue.
		if (!soundPriorities.containsKey(packet.opCode))
			return;

		playbackTask.enqueue(new PlaybackRequest(packet, x, listenerX, size, range, randomizedZoom, localPlayerId));
	}


	/**
	 * Called from init; the returned pool gets this object as its load listener.
	 */
	protected abstract SoundPool createSoundPool();


	/**
	 * Runs once per loaded sample. Each special sample sets its ready id when its own id arrives.
	 * Shared samples then publish their id for every packet type listed in eventSounds, while ids
	 * absent from that map, such as the special samples, return early.
	 */
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
	{
		if (sampleId == coinLoadId)
			coinReadyId = sampleId;

		if (sampleId == bombLoadId)
			bombReadyId = sampleId;

		if (sampleId == zapLoadId)
			zapReadyId = sampleId;

		if (sampleId == freezeLoadId)
			freezeReadyId = sampleId;

		if (sampleId == poisonLoadId)
			poisonReadyId = sampleId;

		if (sampleId == speedLoadId)
			speedReadyId = sampleId;

		if (sampleId == shieldLoadId)
			shieldReadyId = sampleId;

		if (sampleId == chainLoadId)
			chainReadyId = sampleId;

		if (sampleId == recombinePuLoadId)
			recombinePuReadyId = sampleId;

		if (sampleId == note1LoadId)
			note1ReadyId = sampleId;

		if (sampleId == note2LoadId)
			note2ReadyId = sampleId;

		if (sampleId == note3LoadId)
			note3ReadyId = sampleId;

        if (sampleId == splatLoadId)
            splatReadyId = sampleId;

		if (sampleId == ejectChargeLoadId)
			ejectChargeReadyId = sampleId;

		if (sampleId == splitChargeLoadId)
			splitChargeReadyId = sampleId;

		if (sampleId == brDeathLoadId)
			brDeathReadyId = sampleId;

		if (sampleId == gunLoadId)
			gunReadyId = sampleId;

		if (sampleId == rlglLoadId)
			rlglReadyId = sampleId;

		if (!eventSounds.containsKey(sampleId))
			return;

		for (Packet.OpCode opCode : eventSounds.get(sampleId))
			loadedSoundIds.put(opCode, sampleId);
	}


	/**
	 * Drains the request queue on the scheduler thread. play may add requests from another thread
	 * because the queue is concurrent.
	 */
	private class PlaybackTask implements Runnable
	{
		private Queue<PlaybackRequest> pending = new ConcurrentLinkedQueue<>();
		/**
		 * Set by release to stop both new enqueues and the drain loop.
		 */
		private boolean cancelled = false;


		void enqueue(PlaybackRequest playbackRequest)
		{
			if (!this.cancelled)
				pending.add(playbackRequest);
		}


		@Override
		public void run()
		{
			try
			{
				// Loops until the queue is empty, so a burst of requests is handled in one tick.
				// If an exception occurs, the polled request is lost and the remaining requests
				// wait for the next tick.
				while (!this.cancelled && pending.size() > 0)
				{
					PlaybackRequest playbackRequest = pending.poll();
					Packet packet = playbackRequest.packet;

					//stop current playing split sound if trying to play new
					if (packet.opCode == Packet.OpCode.SPLIT)
					{
						// A new split stops the split charge sound started for the same index, so
						// the charge sound is cut off when the split happens.
						Split split = (Split) packet;
						if (splitStreams[split.index] != 0)
						{
							soundPool.stop(splitStreams[split.index]);
							splitStreams[split.index] = 0;
						}
					}

					if (packet.opCode == Packet.OpCode.EJECT)
					{
						// Eject uses the packet's dirX field as its slot in ejectStreams, matched
						// against the charge packet index stored there.
						EjectPacket split = (EjectPacket) packet;
						if (ejectStreams[split.dirX] != 0)
						{
							soundPool.stop(ejectStreams[split.dirX]);
							ejectStreams[split.dirX] = 0;
						}
					}

					// The type's shared sample is the default, and the switch below may replace
					// it. A null result means the sample is not loaded yet or the type has no
					// shared sample.
					Integer foundSoundId = loadedSoundIds.get(packet.opCode);

					switch (packet.opCode)
					{
						case EAT_SPECIAL_OBJECTS:
                            EatSpecialObjectsPacket eatPacket = (EatSpecialObjectsPacket) packet;
						    // The coin sample replaces the generic special-object sample only once
						    // it has loaded; until then the generic one plays.
						    if (eatPacket.type == ParticleType2.COIN.ordinal())
						    {
						        if (coinLoadId == coinReadyId)
                                    foundSoundId = coinReadyId;
						    }

							if (eatPacket.type == ParticleType2.NOTE.ordinal())
							{
								//add randomness for note eating
								int randomSound = random.nextInt(3);
								// Each of the three notes is chosen with equal chance. If the
								// chosen note is not loaded yet, the generic special-object sample
								// stays.
								if (randomSound == 0 && note1LoadId == note1ReadyId)
									foundSoundId = note1ReadyId;
								if (randomSound == 1 && note2LoadId == note2ReadyId)
									foundSoundId = note2ReadyId;
								if (randomSound == 2 && note3LoadId == note3ReadyId)
									foundSoundId = note3ReadyId;
							}

							break;

						case CHARGE:
							ChargePacket chargePacket = (ChargePacket) packet;

							// Only the two start types pick a sample. Any other charge type keeps
							// the CHARGE lookup, which is null because no shared sample lists
							// CHARGE, so nothing plays.
							switch (chargePacket.chargeType)
							{
								case EJECT_START:
									foundSoundId = ejectChargeReadyId;
									break;
								case SPLIT_START:
									foundSoundId = splitChargeReadyId;
									break;

							}
							break;

						case BLOB_STATUS:
							BlobStatusPacket blobStatusPacket = (BlobStatusPacket) packet;
							// Flags are tested in a fixed order and each match overwrites the
							// previous one, so the last matching bit in this list wins: flags 0x41
							// match freeze and then shield, and shield plays. If none of these
							// bits is set, the BLOB_STATUS lookup stays null and the packet is
							// silent.
							if ((blobStatusPacket.flags & 0x1) != 0)
								foundSoundId = freezeReadyId;

							if ((blobStatusPacket.flags & 0x10) != 0)
								foundSoundId = zapReadyId;

							if ((blobStatusPacket.flags & 0x4) != 0)
								foundSoundId = poisonReadyId;

							if ((blobStatusPacket.flags & 0x8) != 0)
								foundSoundId = bombReadyId;

							if ((blobStatusPacket.flags & 0x20) != 0)
								foundSoundId = speedReadyId;

							if ((blobStatusPacket.flags & 0x40) != 0)
								foundSoundId = shieldReadyId;

							if ((blobStatusPacket.flags & 0x200) != 0)
								foundSoundId = chainReadyId;

							if ((blobStatusPacket.flags & 0x80) != 0)
								foundSoundId = recombinePuReadyId;

							// Bits 0x100 and 0x2000 reuse the teleport sample and 0x1000 the
							// EAT_SMBH sample, so they yield null, and no sound, until those
							// shared samples have loaded.
							if ((blobStatusPacket.flags & 0x100) != 0)
								foundSoundId = loadedSoundIds.get(Packet.OpCode.TELEPORT);

                            if ((blobStatusPacket.flags & 0x400) != 0)
                                foundSoundId = splatReadyId;

                            if ((blobStatusPacket.flags & 0x1000) != 0)
                                foundSoundId = loadedSoundIds.get(Packet.OpCode.EAT_SMBH);

                            if ((blobStatusPacket.flags & 0x2000) != 0)
                                foundSoundId = loadedSoundIds.get(Packet.OpCode.TELEPORT);

							break;

						case LP_COUNT: //used for br death
							foundSoundId = brDeathReadyId;
							break;

						case RLGL_DEATH:
							foundSoundId = gunReadyId;
							break;

						case RLGL_STATE:
							foundSoundId = rlglReadyId;
							break;

						case END_MISSION: //treat mission failure separately
							EndMissionPacket endMissionPacket = (EndMissionPacket) packet;
							// A failed mission plays the BLOB_LOST sample; a successful one keeps
							// the shared reward sample.
							if (!endMissionPacket.success)
								foundSoundId = loadedSoundIds.get(Packet.OpCode.BLOB_LOST);
							break;

					}
					
					// Skips unloaded or unmapped sounds before any volume work is done.
					if (foundSoundId == null)
						continue;

					float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					float multipliedVolume = settings.volume;

					// Gives the event's horizontal offset from the listener as a fraction of
					// range. It is clamped to -1..1 and mapped to 0..1, with 0.5 at the centre: x
					// 150, listener 100 and range 100 give 0.5 and then 0.75. A zero range with a
					// nonzero offset gives an infinity that clamps to an edge.
					float positionPercent = (playbackRequest.x - playbackRequest.listenerX) / playbackRequest.range;

					float positionPercentZeroToOne;
					if (positionPercent < -1.0f)
						positionPercentZeroToOne = 0.0f;
					else if (positionPercent > 1.0f)
						positionPercentZeroToOne = 1.0f;
					else
						positionPercentZeroToOne = (1.0f + positionPercent) / 2;

					// Every branch of the switch below overwrites both of these values.
					float volumeLeftFrac = 0.35f;
					float volumeRightFrac = 0.75f;
					
					switch (packet.opCode) //setup sound volume depending on event type
					{
						case SPLIT:
						case RECOMBINE:
						case EJECT:
						case SHOOT:
						case BLOB_EXPLODE:
						case BLOB_STATUS:
						case EAT_SMBH:
						case EAT_CAKE:
						case TELEPORT:
						case CLEAR_EFFECTS:
						case MINIMAP:
						case CHARGE:
                            // A linear pan whose two sides sum to 2: at 0.75, left is 0.5 and
                            // right 1.5; at the centre both are 1.0.
                            volumeLeftFrac = (1.0f - positionPercentZeroToOne) * 2.0f;
                            volumeRightFrac = positionPercentZeroToOne * 2.0f;
							break;

						case EAT_DOTS:
							// Volume falls as size grows: 1000 / (size - 4), clamped to 1/3..1.
							// Size 2004 gives 0.5, sizes of 3004 or more hit the 1/3 floor, and
							// sizes from 4 up to 1004 stay at 1.0. Below 4 the quotient is
							// negative and also hits the floor.
							volumeLeftFrac = 1000.0f / (playbackRequest.size - 5 + 1);
							volumeRightFrac = 1000.0f / (playbackRequest.size - 5 + 1);
							if (volumeLeftFrac > 1.0f) volumeLeftFrac = 1.0f;
							if (volumeRightFrac > 1.0f) volumeRightFrac = 1.0f;
							if (volumeLeftFrac < 1 / 3.0f) volumeLeftFrac = 1 / 3.0f;
							if (volumeRightFrac < 1 / 3.0f) volumeRightFrac = 1 / 3.0f;
							break;

						case TIMER_WARNING:
							volumeLeftFrac = 0.75f;
							volumeRightFrac = 0.75f;
							break;

						case EAT_SPECIAL_OBJECTS:
							EatSpecialObjectsPacket eatPacket = (EatSpecialObjectsPacket) packet;
							if (eatPacket.type == ParticleType2.COIN.ordinal())
							{
								volumeLeftFrac = 0.55f;
								volumeRightFrac = 0.55f;
							}
							else if (eatPacket.type == ParticleType2.NOTE.ordinal())
							{
								volumeLeftFrac = 0.35f;
								volumeRightFrac = 0.35f;
							}
							else
							{
								volumeLeftFrac = 1.0f;
								volumeRightFrac = 1.0f;
							}
							break;
							
						case ARENA_RANK_ACHIEVED: //only rank 1 plays a sound
							ArenaRankAchievedPacket arenaPacket = (ArenaRankAchievedPacket) packet;

							if (arenaPacket.rank == 1)
							{
							    volumeLeftFrac = 1.0f;
								volumeRightFrac = 1.0f;
							}
							else
							{
								// Zero on both sides is caught after attenuation, so nothing
								// plays.
								volumeLeftFrac = 0.0f;
								volumeRightFrac = 0.0f;
							}
							break;

						case CLAN_WAR_WON:
						case PLASMA_REWARD:
						case END_MISSION:
						case DESTROY_ASTEROID:
						case CTF_FLAG_STOLEN:
						case CTF_FLAG_RETURNED:
						case CTF_FLAG_DROPPED:
						case CTF_GAINED:
						case CTF_SCORE:
						case DOM_CP_GAINED:
						case DOM_CP_LOST:
						case BLOB_LOST:
						case EAT_BLOB:
						case EAT_SERVER_BLOB:
						case ACHIEVEMENT_EARNED:
						case DQ_COMPLETED:
						case LEVEL_UP:
						case LP_COUNT:
						case RLGL_DEATH:
						case RLGL_STATE:
                            volumeLeftFrac = 1.0f;
                            volumeRightFrac = 1.0f;
                            break;

						// Reached only by a type that has a priority but no case here, and it is
						// silenced.
						default:
							volumeLeftFrac = 0.0f;
							volumeRightFrac = 0.0f;
							break;
					}


					float volumeLeftFixed = volumeLeftFrac;
					float volumeRightFixed = volumeRightFrac;

					//attenuate sounds away from the center
					float fix = 0.5f;
					// Falls from 1 at the centre to 1/3.5 at either edge (0.75 gives 1/2.25, about
					// 0.44). The result is then scaled by the settings volume and by the music
					// stream's current level as a fraction of its maximum. Example: a centred
					// event with settings volume 1 and the stream at 5 of 15 gives 1/3 before
					// panning.
					float fixedCurrentVolume = 1.0f / ((Math.abs(fix - positionPercentZeroToOne)) * 5.0f + 1.0f) * multipliedVolume * currentVolume / maxVolume;

					volumeLeftFixed = fixedCurrentVolume * volumeLeftFixed;
					volumeRightFixed = fixedCurrentVolume * volumeRightFixed;

					// Silent requests are skipped before SoundPool is called, such as an arena
					// rank other than 1, a zero settings volume or a muted music stream.
					if (volumeLeftFixed == 0.0f && volumeRightFixed == 0.0f)
						continue;

					// The priority comes from the table and is present because play filtered the
					// type. Rate 1.0 and loop 0 play the sample once at normal speed.
					int streamId = soundPool.play(foundSoundId, volumeLeftFixed, volumeRightFixed, soundPriorities.get(packet.opCode), 0, 1.0f);

					//store stream id so it can be stopped later
					if (packet.opCode == Packet.OpCode.CHARGE)
					{
						// Only charge starts record their stream, under the packet index, so the
						// SPLIT or EJECT handling at the top of the loop can stop it. A failed
						// play stores 0, which that handling treats as an empty slot.
						ChargePacket chargePacket = (ChargePacket) packet;
						if (chargePacket.chargeType == ChargePacket.ChargeType.SPLIT_START)
							splitStreams[chargePacket.index] = streamId;

						if (chargePacket.chargeType == ChargePacket.ChargeType.EJECT_START)
							ejectStreams[chargePacket.index] = streamId;
					}

				}
			} catch (Exception ex)
			{
				// Catching here keeps the periodic task alive, because an exception escaping run
				// would cancel all further scheduled runs.
				Logger.log(Level.SEVERE, ex.getMessage());
			}
		}
	}
}
