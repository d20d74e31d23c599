/*
 * Lets a client invoke a named method with a string argument and a Bundle on a content provider.
 * From Honeycomb on it uses ContentResolver.call; on older platforms it encodes the call into a
 * query URI, the provider passes that URI to query here to get a CallableCursor, and the client
 * reads the result through Cursor.respond.
 */
package com.google.android.callable;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.List;

/**
 * Utility methods for implementing callable against a ContentProvider.
 */
public final class CallableProvider {
  private CallableProvider() {}

  private static final String PATH = "call";

  private static Uri uri(Uri uri, String method, String arg) {
    // Replaces any existing path, so method "get" with arg "x" becomes /call/get/x.
    return uri.buildUpon().path(PATH).appendPath(method).appendPath(arg).build();
  }

  public static Bundle call(ContentResolver cr, Uri uri, String method, String arg, Bundle extras) {
    if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
      Cursor cursor = cr.query(uri(uri, method, arg), null, null, null, null);
      if (cursor != null) {
        try {
          return cursor.respond(extras);
        } finally {
          cursor.close();
        }
      }
      return null;
    } else {
      return cr.call(uri, method, arg, extras);
    }
  }

  public static Cursor query(CallableContentProvider ccp, Uri uri) {
    Cursor cursor = null;
    List<String> path = uri.getPathSegments();
    // Any other URI shape yields null, letting the provider handle ordinary queries.
    if (path.size() == 3 && path.get(0).equals(PATH)) {
      cursor = new CallableCursor(ccp, path.get(1), path.get(2));
    }
    return cursor;
  }
}
