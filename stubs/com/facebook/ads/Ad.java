/*
 * Stand-in for Facebook Audience Network (not part of this build): what every ad object is, as
 * the listeners receive it.
 */
package com.facebook.ads;

public interface Ad {
}
