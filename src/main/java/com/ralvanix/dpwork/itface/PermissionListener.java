package com.ralvanix.dpwork.itface;

/**
 * Result of a permission request: true when every permission was granted.
 */
public interface PermissionListener {
    void has(boolean has);
}
