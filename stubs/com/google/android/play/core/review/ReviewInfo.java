/* Stand-in for Play Core's review info (not served here): a token for one review flow. */
package com.google.android.play.core.review;

public class ReviewInfo {
}
