package com.facebook.share;

/** Stand-in for Facebook's Sharer and its result. */
public interface Sharer {
    class Result {
    }
}
