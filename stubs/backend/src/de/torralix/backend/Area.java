package de.torralix.backend;

import java.io.IOException;

/** One group of the backend stand-in's paths. */
interface Area {
    /** Answers the call and returns true when its path belongs to this group. */
    boolean answer(Backend backend, Call call) throws IOException;
}
