package unnamed;

import com.jalvilix.android.common.xypad.XyPad;

/** A listener of an XY pad: told of the handle's position when a touch moves it. */
public interface XyPadListener extends XyPad.OnXyPadChangeListener {
}
