// Stands in for the host app's forked Glide request (one per into(); a target shows only its latest one).
package com.torbedor.iReader.cache.glide.request;

public class GenericRequest {
}
