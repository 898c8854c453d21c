package com.lorletix.messagequeue;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.facebook.infer.annotation.Nullsafe;

import javax.annotation.Nullable;

/**
 * An empty {@link ContentProvider} for automatically initializing the MQD. The MQD is initialized
 * via {@link #onCreate()}.
 *
 * <p>It allows calling MQD's {@link MessageQueueDoctorInitializer} automatically at the process
 * startup.
 */
@SuppressLint({
  "ContentProviderUse",
  "BadSuperClassContentProvider.FamilyContentProvider",
})
@Nullsafe(Nullsafe.Mode.LOCAL)
public class MessageQueueDoctorInitProvider extends ContentProvider {

  // Runs once when the provider is created at process startup, before application code. Returning
  // false here does not stop the process; the provider exists only for this side effect.
  @Override
  public boolean onCreate() {
    final Context context = getContext();
    if (context == null) {
      return false;
    }
    final MessageQueueDoctorInitializer mqdInit = new MessageQueueDoctorInitializer(context);
    // The pid equals the tid only on the process's main thread, so the collector setup is moved
    // off it to avoid delaying startup.
    if (android.os.Process.myPid() == android.os.Process.myTid()) {
      // On the main thread, run the initialization on a separate thread.
      new Thread(mqdInit).start();
    } else {
      // If the content provider is run on some other thread just run inline.
      mqdInit.run();
    }
    return false;
  }

  // Every data operation below is a no-op, because this provider serves no content.
  @Nullable
  @Override
  public Cursor query(
      Uri uri,
      @Nullable String[] projection,
      @Nullable String selection,
      @Nullable String[] selectionArgs,
      @Nullable String sortOrder) {
    return null;
  }

  @Nullable
  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Nullable
  @Override
  public Uri insert(Uri uri, @Nullable ContentValues contentValues) {
    return null;
  }

  @Override
  public int delete(Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(
      Uri uri,
      @Nullable ContentValues contentValues,
      @Nullable String selection,
      @Nullable String[] selectionArgs) {
    return 0;
  }
}
