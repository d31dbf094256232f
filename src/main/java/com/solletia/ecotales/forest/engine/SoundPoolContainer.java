/*
 * Hides SoundPool and MediaPlayer behind one integer handle that packs a sound or stream ID, a
 * pool index and a player type. Short sounds are spread over a growing list of SoundPools, each
 * holding up to a fixed number of loads, while MediaPlayers sit in their own list. play returns
 * the handle that pause, resume, setVolume and stop expect, and records it so pauseAll, resumeAll
 * and stopAll can reach every sound started. Each public call decodes its handle into shared
 * fields before using them.
 */
package com.solletia.ecotales.forest.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseArray;

import com.solletia.ecotales.forest.support.Log;

import java.util.ArrayList;

public class SoundPoolContainer
{
  private static final String TAG = "SoundPoolContainer";
  /**
   * Room for player type in the lowest decimal digit of a handle.
   */
  private static final int c_typeIndexCoef = 10;  
  /**
   * Room for pool indexes 0 to 99 in the next two digits.
   */
  private static final int c_poolIndexCoef = 100;  
  public static final int playerType_soundPool = 0;
  public static final int playerType_mediaPlayer = 1;

  /**
   * These three fields are written by decodeIndex and read right after it by the same method.
   */
  private int gnPoolIndex;
  private int gnSoundIndex;
  private int gnPlayerType; // playerType flag

  private ArrayList<SoundPool> grSoundPools;
  private ArrayList<MediaPlayer> grMediaPlayers;
  private Context  grContext;

  private int gnSoundsPerPool; 
  /**
   * Index of the pool that is currently being filled, and how many sounds it has been given.
   */
  private int gnCurrentPoolIndex; 
  private int gnCurrentPoolSoundCount; 
  /**
   * Keys are the handles of started sounds; values are never read here.
   */
  private SparseArray<Long> grActiveSoundsMap = new SparseArray<Long>();  

  public SoundPoolContainer(Context irContext, int inSoundsPerPool) {
    gnSoundsPerPool = inSoundsPerPool;
    gnCurrentPoolIndex = 0;
    gnCurrentPoolSoundCount = 0;
    grSoundPools = new ArrayList<SoundPool>(3);

    grContext = irContext;
    grMediaPlayers = new ArrayList<MediaPlayer>(1);

  }
  // packs sound index, pool index and player type into one int
  private int codeIndex(int sound, int pool, int type) {
    // Example: sound 3 in pool 2 of SoundPool type gives 3*100*10 + 2*10 + 0 = 3020. Pool indexes
    // of 100 or more, or types of 10 or more, would spill into the higher digits and decode
    // wrongly.
    return sound * c_poolIndexCoef * c_typeIndexCoef  + pool * c_typeIndexCoef + type;
  }
  private void decodeIndex(int inIndex) {
    // Decoding 3020: type 3020 % 10 = 0, then 302 % 100 = 2 for the pool, and 302 / 100 = 3 for
    // the sound.
    gnPlayerType = inIndex % c_typeIndexCoef;
    int i = inIndex / c_typeIndexCoef;
    gnPoolIndex = i % c_poolIndexCoef;
    gnSoundIndex = i / c_poolIndexCoef;
  }
  private SoundPool getPool(int inPoolIndex) {
    SoundPool lrSoundPool;
    // Only one pool is appended, so this relies on the index being at most the current list size,
    // which the one-step increment in loadSound keeps.
    if (grSoundPools.size() <= inPoolIndex) {
      lrSoundPool = new SoundPool(gnSoundsPerPool, AudioManager.STREAM_MUSIC, 0);
      grSoundPools.add(lrSoundPool);
    } else {
      lrSoundPool = grSoundPools.get(inPoolIndex);
    }
    return lrSoundPool;
  } 
  public int loadSound(final int inResID, int inPlayerType) {
    int lnResult;
    if (inPlayerType == playerType_soundPool) {
      // calculate current pool index
      if (gnCurrentPoolSoundCount >= gnSoundsPerPool) { // current pool is full, create new pool
        gnCurrentPoolIndex++;
        gnCurrentPoolSoundCount = 0;
      }
      gnCurrentPoolSoundCount++;
      SoundPool lrSoundPool = getPool(gnCurrentPoolIndex);
      int lnIndex = lrSoundPool.load(grContext, inResID, 1);
      lnResult = codeIndex(lnIndex, gnCurrentPoolIndex, playerType_soundPool);
    } else {
      MediaPlayer lrPlayer = MediaPlayer.create(grContext, inResID);
      grMediaPlayers.add(lrPlayer);
      // A MediaPlayer handle stores the player's list position as its sound part and always uses
      // pool 0.
      lnResult = codeIndex(grMediaPlayers.size() - 1, 0, playerType_mediaPlayer);  
    }    
    return lnResult;
  }
  public int play(int inIndex, float inLeftVolume, float inRightVolume, int inPriority, int inLoop, float inRate) {
    decodeIndex(inIndex);
    if (gnPlayerType == playerType_soundPool) {
      SoundPool lrSoundPool = getPool(gnPoolIndex);
      // SoundPool.play returns a stream ID, so the handle returned for SoundPool sounds differs
      // from the load handle that was passed in.
      int lnResult = lrSoundPool.play(gnSoundIndex, inLeftVolume, inRightVolume, inPriority, inLoop, inRate); 
      inIndex = codeIndex(lnResult, gnPoolIndex, gnPlayerType);
      grActiveSoundsMap.put(inIndex, 0L);
    } else {
      MediaPlayer lrPlayer = grMediaPlayers.get(gnSoundIndex);
      if (lrPlayer != null) {
        lrPlayer.setVolume(inLeftVolume, inRightVolume);
        // Only -1 turns on MediaPlayer looping; other loop counts are not applied to MediaPlayer.
        if (inLoop == -1) {
          lrPlayer.setLooping(true);
        }
        lrPlayer.start();
        // For MediaPlayer the handle passed in is recorded unchanged, since it already names the
        // player.
        grActiveSoundsMap.put(inIndex, 0L);
      }
    }    
    return inIndex;
  }
  public void setVolume(int inIndex, float inLeftVolume, float inRightVolume) {
    decodeIndex(inIndex);
    if (gnPlayerType == playerType_soundPool) {
      SoundPool lrSoundPool = getPool(gnPoolIndex);
      // For SoundPool this handle must be one returned by play, because SoundPool controls
      // playback by stream ID rather than load ID; the same holds for stop, pause and resume.
      lrSoundPool.setVolume(gnSoundIndex, inLeftVolume, inRightVolume); 
    } else {
      MediaPlayer lrPlayer = grMediaPlayers.get(gnSoundIndex);
      if (lrPlayer != null) {
        lrPlayer.setVolume(inLeftVolume, inRightVolume);
      }
    }    
  }
  public void stop(final int inIndex) {
    decodeIndex(inIndex);
    if (gnPlayerType == playerType_soundPool) {
      SoundPool lrSoundPool = getPool(gnPoolIndex);
      lrSoundPool.stop(gnSoundIndex);
    } else {
      MediaPlayer lrPlayer = grMediaPlayers.get(gnSoundIndex);
      // The null check skips players already released by stopAll.
      if (lrPlayer != null) {
        lrPlayer.stop();
      }
    }    
  }
  public void pause(final int inIndex) {
    decodeIndex(inIndex);
    if (gnPlayerType == playerType_soundPool) {
      SoundPool lrSoundPool = getPool(gnPoolIndex);
      lrSoundPool.pause(gnSoundIndex);
    } else {
      MediaPlayer lrPlayer = grMediaPlayers.get(gnSoundIndex);
      if (lrPlayer != null) {
        lrPlayer.pause();
      }
    }    
  } 
  public void resume(final int inIndex) {
    decodeIndex(inIndex);
    if (gnPlayerType == playerType_soundPool) {
      SoundPool lrSoundPool = getPool(gnPoolIndex);
      Log.d(TAG, "pause, index " + String.valueOf(inIndex) + " lnSoundIndex: " + String.valueOf(gnSoundIndex));

      lrSoundPool.resume(gnSoundIndex);
    } else {
      MediaPlayer lrPlayer = grMediaPlayers.get(gnSoundIndex);
      if (lrPlayer != null) {
        lrPlayer.start();
      }
    }    
  } 
  public void pauseAll() { 
    // Each handle recorded by play is visited, including ones whose sounds have already finished.
    for(int i=0; i<grActiveSoundsMap.size(); i++) {
      pause(grActiveSoundsMap.keyAt(i));
    }    
  } 
  public void resumeAll() { 
    for(int i=0; i<grActiveSoundsMap.size(); i++) {
      resume(grActiveSoundsMap.keyAt(i));
    }    
  } 
  public void stopAll() { 
    // stop every active sound, then release all pools
    Log.d(TAG, "stopAll");
    for(int i=0; i<grActiveSoundsMap.size(); i++) {
      stop(grActiveSoundsMap.keyAt(i));
    }    
    for (int i=0; i<grMediaPlayers.size(); i++) {
      if (grMediaPlayers.get(i) != null) {
        grMediaPlayers.get(i).release();
        // The slot is set to null instead of being removed, so the list positions stored in other
        // handles stay valid and later calls skip the slot.
        grMediaPlayers.set(i, null);
      }
    }
    for (SoundPool lrPool : grSoundPools) {
      Log.d(TAG, "release pool: " + lrPool.toString());
      lrPool.release();
    }
  } 
}
