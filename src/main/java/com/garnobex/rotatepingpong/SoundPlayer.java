package com.garnobex.rotatepingpong;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * Holds one SoundPool for effects and one MediaPlayer for music; volumes 0 to 10 are squared.
 */
public class SoundPlayer {
  public static final int[] musicTracks =
      { R.raw.music0, R.raw.music1, R.raw.music2 };  // In-game music
  // Note samples
  public static final int[] noteSounds =
      { R.raw.c5, R.raw.c5_, R.raw.d5, R.raw.d5_, R.raw.e5, R.raw.f5,
          R.raw.f5_, R.raw.g5, R.raw.g5_, R.raw.a5, R.raw.a5_, R.raw.b5,
          R.raw.c6, R.raw.c6_, R.raw.d6, R.raw.d6_, R.raw.e6, R.raw.f6, R.raw.g6,
          R.raw.a6, R.raw.b6, R.raw.c7, R.raw.d7, R.raw.e7 };
  /** Loaded note sound ids */
  public int[] streamIds = new int[noteSounds.length];
  /** First bonus sound */
  public int bonus1SoundId;
  /** Second bonus sound */
  public int bonus2SoundId;
  /** Ball lost/dead sound */
  public int deadSoundId;
  /** Menu click sound */
  public int clickSoundId;
  /** Invalid/rejected action sound */
  public int noSoundId;
  /** Sound effect pool */
  private SoundPool soundPool;
  /** Sound effect volume factor */
  public float volumeScale = 1.0F;
  /** Sound effects enabled flag */
  public boolean sfxEnabled = true;
  /** Background music enabled flag */
  public boolean musicEnabled = true;
  /** Cached MediaPlayer for current music track */
  private MediaPlayer mediaPlayer = null;
  /** Currently playing track index (-1 = none) */
  public int currentTrackId = -1;
  /** Last requested track index (-1 = none) */
  public int pendingTrack = -1;
  /** Flag: music is playing */
  public boolean musicPlaying = false;

  /**
   * Create sound handler
   * @param c application context
   **/
  public SoundPlayer(Context c) {
  }

  public void prepare(Context c) {
  }

  /**
   * Release sound handler.
   */
  public void release() {
    if (soundPool != null) {
      soundPool.release();
      soundPool = null;
    }
  }

  /**
   * Set background music volume.
   * @param volume volume level; the player volume is its square over 100
   */
  public void setMusicVolume(int volume) {
    if (mediaPlayer != null)
      // Use quadratic curve: volume changes more noticeably at low values
      mediaPlayer.setVolume(1.0F * volume * volume / 100.0F, 1.0F * volume * volume / 100.0F);
    // Set even when no player exists, so a later playTrack returns early at 0.
    musicEnabled = (volume > 0);
  }

  /**
   * Play sound effect with volume control.
   * Checks if sound is enabled and clamps volume to [0.0, 0.99]
   * @param soundId SoundPool sound ID
   * @param volume volume level
   */
  public void playSound(int soundId, float volume) {
    if (!sfxEnabled || soundPool == null || volumeScale == 0)
      return;
    // setSfxVolume(10) makes volumeScale 10, so 0.99 plays at 0.99; setSfxVolume(5) turns it into
    // 0.2475.
    volume = 1.0F * volume * volumeScale / 10;
    volume = (volume > 0.99F ? 0.99F : (volume < 0.0F ? 0.0F : volume));
    soundPool.play(soundId, volume, volume, 1, 0, 1.0F);
  }

  /**
   * Load all sound effects into SoundPool.
   */
  public void loadSounds(Context c) {
    // The pool is built once; while effects are off nothing is loaded, so this must run again
    // after they are turned on.
    if (!sfxEnabled || soundPool != null)
      return;
    // Up to 8 effects play at the same time.
    soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
    prepare(c);
    for (int i = 0; i < streamIds.length; i++)
      streamIds[i] = soundPool.load(c, noteSounds[i], 1);
    bonus1SoundId = soundPool.load(c, R.raw.bonus1, 1);
    bonus2SoundId = soundPool.load(c, R.raw.bonus2, 1);
    deadSoundId = soundPool.load(c, R.raw.dead, 1);
    clickSoundId = soundPool.load(c, R.raw.click, 1);
    noSoundId = soundPool.load(c, R.raw.no, 1);
  }

  /**
   * Play the next music track.
   * Cycles through 3 tracks: music0 → music1 → music2 → loop.
   */
  public void playNextTrack(Context c, GameEngine g) {
    // From the initial -1 the first track is index 0.
    int track = (pendingTrack + 1) % musicTracks.length;
    playTrack(c, g, track, g.musicVolume);
  }

  /**
   * Play specific music track with volume control
   * @param c application context
   * @param g gameengine ref
   * @param track track index (0-2)
   * @param volume volume level
   */
  public void playTrack(final Context c, final GameEngine g, int track, int volume) {
    // Stored before the enabled check, so the cycle keeps its place while music is off.
    pendingTrack = track;  // Remember for next playNextTrack() call
    if (!musicEnabled)
      return;
    // The same index is resumed, not restarted.
    if (track == currentTrackId) {  // Same track: just resume if paused
      if (mediaPlayer != null && !musicPlaying) {
        mediaPlayer.start();
        musicPlaying = true;
      }
      return;
    }
    if (musicPlaying) stopMusic();
    // The previous player is stopped only when it was playing.
    mediaPlayer = MediaPlayer.create(c, musicTracks[track]);
    if (mediaPlayer != null) {
      g.wasPaused = false;
      currentTrackId = track;
      // The setVolume below replaces this volume with the parameter.
      setMusicVolume(g.musicVolume);
      // Quadratic volume curve for more noticeable effect at low volumes
      mediaPlayer.setVolume(1.0F * volume * volume / 100.0F, 1.0F * volume * volume / 100.0F);
      // Tracks do not loop; the completion listener sets wasPaused so the caller can start the
      // next one.
      mediaPlayer.setLooping(false);
      mediaPlayer.start();
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer mp) {
                  g.wasPaused = true;
                }
              });
      musicPlaying = true;
    }
  }

  /** Play click sound (menu button tap) */
  public void playClick() {
    playSound(clickSoundId, 0.99F);
  }

  /**
   * Set sound effects volume (0-10).
   * Sets the sfxEnabled flag based on volume level (>0 = enabled).
   */
  public void setSfxVolume(int volume) {
    // 10 gives 10 and 5 gives 2.5; 0 turns effects off.
    volumeScale = 1.0F * volume * volume / 10;
    sfxEnabled = (volume > 0);
  }

  /** Play "no" sound (invalid action feedback) */
  public void playNo() {
    playSound(noSoundId, 0.99F);
  }

  /** Stop current background music track */
  public void stopMusic() {
    // A player still playing when the volume was set to 0 is stopped here too.
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();  // Free resources
      mediaPlayer = null;
      currentTrackId = -1;
      musicPlaying = false;
    }
  }
}
