// Stands in for the host app's forked Glide transition (none is run here).
package com.torbedor.iReader.cache.glide.request.animation;

public interface GlideAnimation<R> {
}
