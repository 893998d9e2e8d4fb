// Stand-in for Tapjoy's purchase/reward request handed to a placement listener.
package com.tapjoy;

public interface TJActionRequest {
}
