// Stand-in for LiveKit's TextureViewRenderer: a plain TextureView (no video is drawn here).
package io.livekit.android.renderer;

import android.content.Context;
import android.view.TextureView;

public class TextureViewRenderer extends TextureView {
    public TextureViewRenderer(Context context) {
        super(context);
    }
}
