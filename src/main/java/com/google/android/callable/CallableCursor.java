/*
 * A cursor with no rows and no columns that carries one provider call. Its only working method is
 * respond(), which passes its extras to the provider's call along with the method and arg stored
 * at construction. Every value getter throws.
 */
package com.google.android.callable;

import android.database.AbstractCursor;
import android.os.Bundle;

/**
 * Cursor with no rows that carries one call to a CallableContentProvider: respond() runs the
 * provider's call with the method and arg given here and the extras passed in.
 */
public class CallableCursor extends AbstractCursor {
  /**
   * An empty column list, matching a cursor that never has a row.
   */
  private static final String[] COLUMNS = new String[0];

  private final CallableContentProvider mProvider;
  private final String mMethod;
  private final String mArg;

  public CallableCursor(CallableContentProvider provider, String method, String arg) {
    mProvider = provider;
    mMethod = method;
    mArg = arg;
  }

  @Override
  public Bundle respond(Bundle extras) {
    // The provider's Bundle is returned unchanged.
    return mProvider.call(mMethod, mArg, extras);
  }

  @Override
  public int getCount() {
    return 0;
  }

  @Override
  public String[] getColumnNames() {
    return COLUMNS;
  }

  @Override
  public String getString(int column) {
    // With no row to read, each typed getter throws instead of returning a default value.
    throw new UnsupportedOperationException();
  }

  @Override
  public short getShort(int column) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getInt(int column) {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getLong(int column) {
    throw new UnsupportedOperationException();
  }

  @Override
  public float getFloat(int column) {
    throw new UnsupportedOperationException();
  }

  @Override
  public double getDouble(int column) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isNull(int column) {
    throw new UnsupportedOperationException();
  }
}
