/*
 * A test CallableContentProvider echoes its call() arguments. CallableProvider.query turns a URI
 * whose path is call/<method>/<argument> into an empty cursor; the cursor's respond() passes the
 * given extras to the provider's call() with that method and argument. URIs without a call
 * segment, or without an argument, give null.
 */
package com.google.android.callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A provider's query of a "call" URI gives a cursor whose respond() runs the provider's call. */
@RunWith(RobolectricTestRunner.class)
public class CallableProviderTest {

    @Test
    public void callUriQueryRespondsWithTheProvidersCall() {
        CallableContentProvider provider = new CallableContentProvider() {
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                // Starts from a copy of the extras, so "n" comes back in the answer.
                Bundle answer = new Bundle(extras);
                answer.putString("answer", method + "(" + arg + ")");
                return answer;
            }
        };
        Bundle extras = new Bundle();
        extras.putInt("n", 7);
        Cursor cursor = CallableProvider.query(provider, Uri.parse("content://echo/call/greet/world"));
        // The cursor has no rows; it only carries the call.
        assertEquals(0, cursor.getCount());
        Bundle answer = cursor.respond(extras);
        // "greet" and "world" become greet(world), and n stays 7.
        assertEquals("greet(world) 7", answer.getString("answer") + " " + answer.getInt("n"));
        cursor.close();

        // A path without the call segment gives no cursor, and neither does a call with no
        // argument.
        assertNull(CallableProvider.query(provider, Uri.parse("content://echo/greet/world")));
        assertNull(CallableProvider.query(provider, Uri.parse("content://echo/call/greet")));
    }
}
