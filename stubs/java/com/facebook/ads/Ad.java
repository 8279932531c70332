/* Stand-in for Audience Network's Ad (not served here). */
package com.facebook.ads;

public interface Ad {
}
