package com.startapp.networkTest.c.a;

/**
 * Receives the probe's reports; the caller hands it to a.a(c).
 */
public interface c {

    /**
     * @param sinceStartMillis time since sending began
     * @param roundTripMillis  the round trip, or -1 where none was measured
     */
    void a(long sinceStartMillis, long roundTripMillis);
}
