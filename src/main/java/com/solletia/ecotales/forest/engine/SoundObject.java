/*
 * Gives a scene object one optional sound effect, named by the XML "soundEffect" attribute and
 * loaded through the owner, then played through the owner's sound container at the owner's volume.
 */
package com.solletia.ecotales.forest.engine;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;

public abstract class SoundObject extends TouchObject
{
  public int    gnSoundIndex = -1; // ID where stored in pool
  private String gsSoundEffect; // path to sound
  /**
   * Passed as the loop argument of play; 0 plays the sound once.
   */
  private int gnLoopCount = 0;
  
  public SoundObject(DrawThread irOwner, XmlResourceParser irXLData) {
    super(irOwner, irXLData);
    gsSoundEffect = irXLData.getAttributeValue(null, "soundEffect");
    gnLoopCount = irXLData.getAttributeIntValue(null, "soundLoopCount", 0);
    loadSound();
  }  
  /**
   * The copy loads the sound again through the owner instead of reusing the source's index.
   */
  public SoundObject(SoundObject irSource) {
    super(irSource);
    gsSoundEffect = irSource.gsSoundEffect;
    gnLoopCount = irSource.gnLoopCount;
    loadSound();
  }
  private void loadSound() {
    // With no sound path, gnSoundIndex stays -1 and playSound does nothing.
    if (!TextUtils.isEmpty(gsSoundEffect)) {
      gnSoundIndex = grOwner.loadSound(gsSoundEffect);
    }
  }
  public void playSound() {
    if (gnSoundIndex > -1) {
      grOwner.grSoundPoolContainer.play(gnSoundIndex, grOwner.gnSoundVolume, grOwner.gnSoundVolume, 1,  gnLoopCount, 1.0f);
    }
  }
  /**
   * Only the sound path is saved, not the loop count or index.
   */
  public void saveState(Bundle orBundle) {
    super.saveState(orBundle);
    orBundle.putString("soundEffect", gsSoundEffect);
  }  
}
