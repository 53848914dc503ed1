// Stand-in for LiveKit's VideoTrack: a participant's video stream (a plain type; no media runs here).
package io.livekit.android.room.track;

public class VideoTrack {
}
