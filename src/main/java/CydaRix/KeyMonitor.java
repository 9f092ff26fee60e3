package CydaRix;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

// The KeyMonitor class implements a KeyListener and tracks which keystrokes are
// currently active.  The logic is put in a single class so it's in only one place.
public class KeyMonitor implements KeyListener {
  // We track which keys are pressed in the boolean array.  Because key-events
  // occur asynchronously, the best way to use the KeyMonitor is to call pressed()
  // on various keycodes as soon as you need to know.
  private final static int kNumKeyCodes = 256;
  /**
   * The array is indexed by key code. Codes of 256 or more are neither recorded nor reported.
   */
  private boolean[] mKeyStates;

  // We also track whether any key has been pressed since the last reset.
  private boolean mAnyKeyPressed;

  // Constructor.  The key states are cleared, and if an owner is provided we
  // start listening to it.
  public KeyMonitor(Component owner) {
    // Initialize - all keys not pressed.
    reset();

    // If we have a component to listen to - get it now.
    if ( owner != null ) {
      // reset() runs first, so the array exists before any event can arrive.
      owner.addKeyListener(this);
    }
  } // KeyMonitor

  ////////////////////////////////////////////////////////////////////////////////

  // Add the monitor as a KeyListener for this target.  The monitor will detect
  // key-events on the target.
  public void monitor(Component target) {
    if ( target != null ) {
      // Registering twice delivers each event twice. The handlers only set flags, so the repeat
      // has no further effect.
      target.addKeyListener(this);
    }
  } // monitor

  ////////////////////////////////////////////////////////////////////////////////

  // This function clears the input keys states.
  public void reset() {
    // Allocate if we don't already have an array.
    if ( mKeyStates == null ) {
      // The array is allocated once; later resets reuse it.
      mKeyStates = new boolean[kNumKeyCodes];
    }
        
    // Clear to empty.
    for (int i = 0; i < kNumKeyCodes; ++i) {
      // A key still held during reset reads as up until its next press event.
      mKeyStates[i] = false;
    }
    
    // No keys have yet been pressed.
    mAnyKeyPressed = false;    
  } // reset

  ////////////////////////////////////////////////////////////////////////////////

  // This function returns whether a particular key is pressed, specified by code.
  public boolean pressed(int keyCode) {
    // Out-of-range codes report not pressed instead of indexing past the array.
    if ( (keyCode >= 0) && (keyCode < kNumKeyCodes) ) {
      return mKeyStates[keyCode];
    } else {
      return false;
    }
  } // pressed

  ////////////////////////////////////////////////////////////////////////////////

  // Special-purpose up function checks up arrow, W and I.
  public boolean up() {
    if ( pressed(KeyEvent.VK_UP)
        || pressed(KeyEvent.VK_W)
        || pressed(KeyEvent.VK_I)
    ) {
      return true;
    }
    return false;
  } // up

  ////////////////////////////////////////////////////////////////////////////////

  // Special-purpose down function checks down arrow, S and K.
  public boolean down() {
    if ( pressed(KeyEvent.VK_DOWN)
        || pressed(KeyEvent.VK_S)
        || pressed(KeyEvent.VK_K)
    ) {
      return true;
    }
    return false;
  } // down

  ////////////////////////////////////////////////////////////////////////////////

  // Special-purpose left function checks left arrow, O, J and A.
  public boolean left() {
    // J and L here, and Return, Shift and Z in fire(), work but are not among KeyGuide's labels.
    if ( pressed(KeyEvent.VK_LEFT)
        || pressed(KeyEvent.VK_O)
        || pressed(KeyEvent.VK_J)
        || pressed(KeyEvent.VK_A)
    ) {
      return true;
    }
    return false;
  } // left

  ////////////////////////////////////////////////////////////////////////////////

  // Special-purpose right function checks right arrow, P, L and D.
  public boolean right() {
    if ( pressed(KeyEvent.VK_RIGHT)
        || pressed(KeyEvent.VK_P)
        || pressed(KeyEvent.VK_L)
        || pressed(KeyEvent.VK_D)
    ) {
      return true;
    }
    return false;
  } // right

  ////////////////////////////////////////////////////////////////////////////////

  // Special-purpose function returns true if either CTRL,
  // SPACE, RETURN, SHIFT, M or Z are pressed.
  public boolean fire() {
    if ( pressed(KeyEvent.VK_CONTROL)
        || pressed(KeyEvent.VK_SPACE)
        || pressed(KeyEvent.VK_ENTER)
        || pressed(KeyEvent.VK_SHIFT)
        || pressed(KeyEvent.VK_M)
        || pressed(KeyEvent.VK_Z)
    ) {
      return true;
    }
    return false;
  } // fire

  ////////////////////////////////////////////////////////////////////////////////

  // This special-purpose function returns true if any key is pressed.
  public boolean any() {
    for (int i = 0; i < kNumKeyCodes; ++i) {
      if ( mKeyStates[i] ) return true;
    }
    return false;
  } // any

  //////////////////////////////////////////////////////////////////////////////

  // This function returns true if any key is pressed now or has been pressed
  // since the class was constructed or reset() was called.
  public boolean anySinceReset() {
    // The flag stays true after keys are released, until reset() clears it.
    return mAnyKeyPressed;
  } // anySinceReset

  ////////////////////////////////////////////////////////////////////////////////

  // Force the input to appear as if a key had been pressed.
  public void forceKeyPress() {
    // Only the flag is set, so any() and pressed() are unaffected.
    mAnyKeyPressed = true;
  } // forceKeyPress

  ////////////////////////////////////////////////////////////////////////////////

  // This function is called when a key is pressed.
  public void keyPressed(KeyEvent e) {
    int keyCode = e.getKeyCode();
    if ( (keyCode >= 0) && (keyCode < kNumKeyCodes) ) {
      mKeyStates[keyCode] = true;
      mAnyKeyPressed = true;
    }
  } // keyPressed

  ////////////////////////////////////////////////////////////////////////////////

  // This function is called when a key is released.
  public void keyReleased(KeyEvent e) {
    int keyCode = e.getKeyCode();
    if ( (keyCode >= 0) && (keyCode < kNumKeyCodes) ) {
      // A release clears only that key's state, never mAnyKeyPressed.
      mKeyStates[keyCode] = false;
    }
  } // keyReleased

  ////////////////////////////////////////////////////////////////////////////////

  // We don't need to receive keyTyped events.
  public void keyTyped(KeyEvent e) {}

} // KeyMonitor
