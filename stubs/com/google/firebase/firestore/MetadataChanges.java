/*
 * Stand-in for Cloud Firestore's metadata option (not served here); the store has no metadata of
 * its own, so there is nothing to include.
 */
package com.google.firebase.firestore;

public enum MetadataChanges { EXCLUDE }
