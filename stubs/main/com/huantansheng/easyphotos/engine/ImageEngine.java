// Stand-in for the photo picker library's image engine type; its picker screens, which would
// call it, are not rebuilt.
package com.huantansheng.easyphotos.engine;

/**
 * Empty in this stub. The library's interface declares the image-loading methods its picker calls.
 */
public interface ImageEngine {
}
