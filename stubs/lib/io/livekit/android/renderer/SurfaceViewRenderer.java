// Stand-in for LiveKit's SurfaceViewRenderer: a plain SurfaceView (no video is drawn here).
package io.livekit.android.renderer;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {
    public SurfaceViewRenderer(Context context) {
        super(context);
    }
}
