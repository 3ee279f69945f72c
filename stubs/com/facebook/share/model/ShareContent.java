/*
 * Stand-in for the Facebook SDK's base of shared content (no Facebook servers or app here).
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
