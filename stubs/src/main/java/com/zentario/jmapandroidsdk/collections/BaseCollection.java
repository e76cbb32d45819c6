// Stand-in for the host SDK's BaseCollection: the type that the venue's collections share.
package com.zentario.jmapandroidsdk.collections;

public interface BaseCollection {
}
