package com.google.android.callable;

import android.os.Bundle;

/** Implemented by content providers that handle callable methods. */
public interface CallableContentProvider {
  /** Client entry point. */
  Bundle call(String method, String arg, Bundle extras);
}
