package com.galtenor.kxqp.support.proxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * A provider declared by the app that, when proxying is enabled, forwards every call to an
 * instance of the named provider class (an SDK's own provider); otherwise it serves nothing.
 */
public abstract class BaseProxyFileProvider extends ContentProvider {
    private ContentProvider proxy;

    public abstract String getProxyProviderName();

    public abstract boolean isProxyEnabled();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(android.content.Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        if (isProxyEnabled()) {
            try {
                proxy = (ContentProvider) Class.forName(getProxyProviderName()).newInstance();
                proxy.attachInfo(context, info);
            } catch (ReflectiveOperationException e) {
                proxy = null;
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return proxy == null ? null : proxy.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return proxy == null ? null : proxy.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return proxy == null ? null : proxy.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return proxy == null ? 0 : proxy.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return proxy == null ? 0 : proxy.update(uri, values, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (proxy == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return proxy.openFile(uri, mode);
    }
}
