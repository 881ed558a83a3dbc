// Stand-in for android-gif-drawable's drawable (see GifImageView): nothing animates.
package pl.droidsonroids.gif;

import android.graphics.drawable.ColorDrawable;

public class GifDrawable extends ColorDrawable {
    public boolean isRunning() {
        return false;
    }

    public void setLoopCount(int loopCount) {}

    public void start() {}
}
