// Stand-in for the EvriRia ad SDK's play/pause listener of a video ad.
package com.evriria.sdk.controller.listener;

public interface PlayPauseListener {
}
