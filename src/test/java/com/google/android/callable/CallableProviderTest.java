package com.google.android.callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A provider that answers calls, reached through its query as CallableProvider lays it out. */
@RunWith(RobolectricTestRunner.class)
public class CallableProviderTest {

    /** Answers each call with what it was asked, and hands queries to CallableProvider. */
    public static class EchoProvider extends ContentProvider implements CallableContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle answer = new Bundle(extras);
            answer.putString("answer", method + "(" + arg + ")");
            return answer;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return CallableProvider.query(this, uri);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aCallPathQueryGivesACursorThatRespondsWithTheProvidersCall() {
        Robolectric.setupContentProvider(EchoProvider.class, "echo");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Bundle extras = new Bundle();
        extras.putInt("n", 7);

        Cursor cursor = resolver.query(Uri.parse("content://echo/call/greet/world"), null, null, null, null);
        assertEquals(0, cursor.getCount());
        Bundle answer = cursor.respond(extras);
        assertEquals("greet(world)", answer.getString("answer"));
        assertEquals(7, answer.getInt("n"));
        cursor.close();

        assertNull(resolver.query(Uri.parse("content://echo/greet/world"), null, null, null, null));
        assertNull(resolver.query(Uri.parse("content://echo/call/greet"), null, null, null, null));
        // on this platform CallableProvider.call goes by ContentResolver.call to the same method
        assertEquals("greet(you)", CallableProvider.call(resolver, Uri.parse("content://echo"), "greet", "you", extras)
                .getString("answer"));
    }
}
