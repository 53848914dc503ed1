// Stand-in for LiveKit's Participant: a member of a call room (a plain type; no room runs here).
package io.livekit.android.room.participant;

public class Participant {
}
