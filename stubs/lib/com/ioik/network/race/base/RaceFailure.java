// Stand-in for the com.ioik.network SDK's RaceFailure: one failed step of a server race.
package com.ioik.network.race.base;

public class RaceFailure {
    public final String tag;
    public final String message;
    // Kept out of the cached JSON: a Throwable does not serialise.
    public final transient Throwable error;

    public RaceFailure(String tag, Throwable error) {
        this.tag = tag;
        this.message = String.valueOf(error);
        this.error = error;
    }

    @Override
    public String toString() {
        return tag + ": " + message;
    }
}
