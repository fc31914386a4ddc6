package com.ralvanix.dpwork.itface;

/**
 * A task run on the UI thread.
 */
public interface RunUi {
    void run();
}
