package ua.org.norrario.fazagraf.fazagraf_home_m;

/**
 * Base detector: configure returns 1 on success, and process returns the number of filtered
 * samples.
 */
class BeatDetector2 {
    public BeatDetector2() {}
    int configure(int samplesPerSecond) { return 1; }
    int process(short[] signal, int count, float gain,
                short[] filterOut, BeatBuffer beats) { return 0; }
}
