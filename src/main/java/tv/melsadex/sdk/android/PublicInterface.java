/*
 * Sets the contract for an ad object: five numeric states from IDLE (0) to NO_AD (4), and methods
 * to load, check readiness, playback and sound, attach a container view, manage a listener, and
 * reset or clean up.
 */
package tv.melsadex.sdk.android;

import android.view.ViewGroup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface PublicInterface {
  public final static int IDLE = 0; 
  public final static int LOADING = 1;
  public final static int LOADED = 2;
  public final static int ERROR_APP_DISABLE = 3;
  public final static int NO_AD = 4;

  /**
   * Represent the Ad State
   * possible value are : IDLE / LOADING / LOADED / NO_AD / ERROR_APP_DISABLE
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface State {
  }
  public void setListener(MelsadexListener listener);
  public void load();
  public String getPlacementId();
  public boolean isReady();
  /**
   * The State annotation marks the allowed values in source only; getState returns a plain int
   * that should be one of the five constants above.
   */
  public int getState();
  public void slotReached();
  public boolean isPlaying();
  public void setAdContainerView(ViewGroup viewGroup);
  public MelsadexListener getListener();
  public void reset();
  public void clean();
  public boolean isSoundEnable();
}
