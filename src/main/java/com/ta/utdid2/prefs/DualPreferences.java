/*
 * Keeps a key/value store mirrored in two places: the app's private SharedPreferences and an
 * ExternalStore in a directory on external storage. The constructor opens both and compares their
 * timestamps: "t" normally, or "t2" when dualTimestamp is set. It copies the whole of the chosen
 * store over the other, then stamps "t2" where needed. putString and remove write into a pair of
 * editors that prepareEditors creates lazily, and the writes only land when commit stamps "t",
 * commits both editors and reopens the stores. getString reads the local store first and falls
 * back to the external one.
 */
package com.ta.utdid2.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.util.StringUtils;

import java.io.File;
import java.util.Map;

public class DualPreferences
{
    private SharedPreferences localPrefs;
    /**
     * When true, syncing is decided by "t2" and commit does not write "t".
     */
    private boolean dualTimestamp;
    /**
     * True only for MEDIA_MOUNTED; the external editor is created only when this is set at
     * construction.
     */
    private boolean externalWritable;
    /**
     * Also true for read-only storage; it is read only in the constructor to decide whether to
     * open the external store.
     */
    private boolean externalAvailable;
    private ExternalStore externalPrefs;
    private String externalDirName;
    /**
     * Both editors are created on first use and reused across commits; this class does not reset
     * them to null after committing.
     */
    private SharedPreferences.Editor localEditor;
    private ExternalStore.ExternalEditor externalEditor;
    private String prefsName;
    private Context mContext;
    /**
     * Set by openExternalFactory; commit reuses it to reopen the external store.
     */
    private ExternalStoreFactory externalFactory;
    private boolean cacheEnabled;
    
    public DualPreferences(final Context mContext, final String externalDirName, final String prefsName, final boolean cacheEnabled, final boolean dualTimestamp) {
        this.externalWritable = false;
        this.externalAvailable = false;
        this.localPrefs = null;
        this.externalPrefs = null;
        this.localEditor = null;
        this.externalEditor = null;
        this.externalFactory = null;
        this.cacheEnabled = cacheEnabled;
        this.dualTimestamp = dualTimestamp;
        this.prefsName = prefsName;
        this.externalDirName = externalDirName;
        this.mContext = mContext;
        long localTime;
        if (mContext != null) {
            // Without a context, localPrefs stays null and localTime is 0.
            localTime = (this.localPrefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)).getLong("t", 0L);
        }
        else {
            localTime = 0L;
        }
        String externalStorageState = null;
        // If this throws, the state stays null and external storage is treated as unavailable.
        try {
            externalStorageState = Environment.getExternalStorageState();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (StringUtils.isEmpty(externalStorageState)) {
            this.externalWritable = false;
            this.externalAvailable = false;
        }
        else if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            this.externalWritable = true;
            this.externalAvailable = true;
        }
        else if (externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            this.externalAvailable = true;
            this.externalWritable = false;
        }
        else {
            this.externalWritable = false;
            this.externalAvailable = false;
        }
        long externalTime = 0L;
        // The external store is opened only when storage is mounted (writable or read-only), a
        // context exists and a directory name is given.
        if ((this.externalAvailable || this.externalWritable) && mContext != null && !StringUtils.isEmpty(externalDirName)) {
            final ExternalStoreFactory factory = this.openExternalFactory(externalDirName);
            this.externalFactory = factory;
            if (factory != null) {
                boolean opened = false;
                try {
                    // An exception while opening or reading leaves opened false, so no sync
                    // happens.
                    this.externalPrefs = factory.getStore(prefsName, Context.MODE_PRIVATE);
                    externalTime = this.externalPrefs.getLong("t", 0L);
                    opened = true;
                }
                catch (Exception ex) {}
                if (opened) {
                    // Copy the newer of the two stores over the older one
                    if (!dualTimestamp) {
                        try {
                            if (localTime > externalTime) {
                                this.copyToExternal(this.localPrefs, this.externalPrefs);
                                this.externalPrefs = this.externalFactory.getStore(prefsName, Context.MODE_PRIVATE);
                            }
                            else if (localTime < externalTime) {
                                this.copyToLocal(this.externalPrefs, this.localPrefs);
                                this.localPrefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                            }
                            else if (localTime == externalTime) {
                                this.copyToExternal(this.localPrefs, this.externalPrefs);
                                this.externalPrefs = this.externalFactory.getStore(prefsName, Context.MODE_PRIVATE);
                            }
                        }
                        catch (Exception ex) {}
                    }
                    else {
                        // localTime and externalTime now hold "t2", and the later stamp check uses
                        // these values. Here the smaller nonzero stamp wins: with local 100 and
                        // external 200, local is copied over external. A store with 0 is
                        // overwritten by one with a nonzero stamp, and a tie copies local outward.
                        try {
                            localTime = this.localPrefs.getLong("t2", 0L);
                            externalTime = this.externalPrefs.getLong("t2", 0L);
                            if (localTime < externalTime && localTime > 0L) {
                                this.copyToExternal(this.localPrefs, this.externalPrefs);
                                this.externalPrefs = this.externalFactory.getStore(prefsName, Context.MODE_PRIVATE);
                            }
                            else if (localTime > externalTime && externalTime > 0L) {
                                this.copyToLocal(this.externalPrefs, this.localPrefs);
                                this.localPrefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                            }
                            else if (localTime == 0L && externalTime > 0L) {
                                this.copyToLocal(this.externalPrefs, this.localPrefs);
                                this.localPrefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                            }
                            else if (externalTime == 0L && localTime > 0L) {
                                this.copyToExternal(this.localPrefs, this.externalPrefs);
                                this.externalPrefs = this.externalFactory.getStore(prefsName, Context.MODE_PRIVATE);
                            }
                            else if (localTime == externalTime) {
                                this.copyToExternal(this.localPrefs, this.externalPrefs);
                                this.externalPrefs = this.externalFactory.getStore(prefsName, Context.MODE_PRIVATE);
                            }
                        }
                        catch (Exception ex) {}
                    }
                }
            }
        }
        // Uses the times read before any copy. In normal mode "t2" is set to now whenever they
        // differ or both are 0. In dual mode it is set only when both are 0, giving both stores
        // the same stamp so later runs tie.
        if (localTime != externalTime || (localTime == 0L && externalTime == 0L)) {
            final long currentTimeMillis = System.currentTimeMillis();
            if (!this.dualTimestamp || (this.dualTimestamp && localTime == 0L && externalTime == 0L)) {
                final SharedPreferences localPrefs = this.localPrefs;
                if (localPrefs != null) {
                    final SharedPreferences.Editor edit = localPrefs.edit();
                    edit.putLong("t2", currentTimeMillis);
                    edit.commit();
                }
                try {
                    if (this.externalPrefs != null) {
                        final ExternalStore.ExternalEditor externalEdit = this.externalPrefs.edit();
                        externalEdit.putLong("t2", currentTimeMillis);
                        externalEdit.commit();
                    }
                }
                catch (Exception ex) {}
            }
        }
    }
    
    /**
     * Also stores the factory in the field; returns null when there is no external storage
     * directory.
     */
    private ExternalStoreFactory openExternalFactory(final String dirName) {
        final File externalDir = this.getExternalDir(dirName);
        if (externalDir == null) {
            return null;
        }
        this.externalFactory = new ExternalStoreFactory(externalDir.getAbsolutePath());
        return this.externalFactory;
    }
    
    private File getExternalDir(final String dirName) {
        final File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory != null) {
            // The path is the storage root, a separator and dirName; the mkdirs result is ignored,
            // so the directory may not exist.
            final File file = new File(String.format("%s%s%s", externalStorageDirectory.getAbsolutePath(), File.separator, dirName));
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        }
        return null;
    }
    
    /**
     * Clears the external store first and then copies String, Integer, Long, Float and Boolean
     * entries. Any other value type, such as a string set, is dropped from the target.
     */
    private void copyToExternal(final SharedPreferences sharedPreferences, final ExternalStore externalStore) {
        if (sharedPreferences == null) {
            return;
        }
        if (externalStore == null) {
            return;
        }
        final ExternalStore.ExternalEditor edit = externalStore.edit();
        if (edit == null) {
            return;
        }
        edit.clear();
        for (final Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            if (value instanceof String) {
                edit.putString(key, (String)value);
            }
            else if (value instanceof Integer) {
                edit.putInt(key, (int)value);
            }
            else if (value instanceof Long) {
                edit.putLong(key, (long)value);
            }
            else if (value instanceof Float) {
                edit.putFloat(key, (float)value);
            }
            else {
                if (!(value instanceof Boolean)) {
                    continue;
                }
                edit.putBoolean(key, (boolean)value);
            }
        }
        edit.commit();
    }
    
    /**
     * Same as copyToExternal in the other direction: the local store is cleared, and only the five
     * supported value types are copied back.
     */
    private void copyToLocal(final ExternalStore externalStore, final SharedPreferences sharedPreferences) {
        if (externalStore == null) {
            return;
        }
        if (sharedPreferences == null) {
            return;
        }
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        if (edit == null) {
            return;
        }
        edit.clear();
        for (final Map.Entry<String, ?> entry : externalStore.getAll().entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            if (value instanceof String) {
                edit.putString(key, (String)value);
            }
            else if (value instanceof Integer) {
                edit.putInt(key, (int)value);
            }
            else if (value instanceof Long) {
                edit.putLong(key, (long)value);
            }
            else if (value instanceof Float) {
                edit.putFloat(key, (float)value);
            }
            else {
                if (!(value instanceof Boolean)) {
                    continue;
                }
                edit.putBoolean(key, (boolean)value);
            }
        }
        edit.commit();
    }
    
    /**
     * When the external store's applyPending returns false, a full commit of both editors runs.
     * Because prepareEditors and getString call this, a put, remove or read can commit earlier
     * pending edits.
     */
    private boolean flushExternal() {
        if (this.externalPrefs != null) {
            final boolean applyPending = this.externalPrefs.applyPending();
            if (!applyPending) {
                this.commit();
            }
            return applyPending;
        }
        return false;
    }
    
    private void prepareEditors() {
        if (this.localEditor == null && this.localPrefs != null) {
            this.localEditor = this.localPrefs.edit();
        }
        // No external editor is made when storage was read-only at construction, so writes then go
        // only to the local store.
        if (this.externalWritable && this.externalEditor == null && this.externalPrefs != null) {
            this.externalEditor = this.externalPrefs.edit();
        }
        this.flushExternal();
    }
    
    public void putString(final String key, final String value) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        // "t" is kept for commit's own timestamp, so writing or removing it is ignored.
        if (key.equals("t")) {
            return;
        }
        this.prepareEditors();
        if (this.localEditor != null) {
            this.localEditor.putString(key, value);
        }
        if (this.externalEditor != null) {
            this.externalEditor.putString(key, value);
        }
    }
    
    public void remove(final String key) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        if (key.equals("t")) {
            return;
        }
        this.prepareEditors();
        if (this.localEditor != null) {
            this.localEditor.remove(key);
        }
        if (this.externalEditor != null) {
            this.externalEditor.remove(key);
        }
    }
    
    /**
     * Returns the local commit result; a failed external commit also makes it false.
     */
    public boolean commit() {
        boolean commit = true;
        final long currentTimeMillis = System.currentTimeMillis();
        if (this.localEditor != null) {
            if (!this.dualTimestamp && this.localPrefs != null) {
                // In normal mode "t" is stamped on both editors, so the constructor's next
                // comparison sees the last write time. This happens only when a local editor
                // exists.
                this.localEditor.putLong("t", currentTimeMillis);
                if (this.externalEditor != null) {
                    this.externalEditor.putLong("t", currentTimeMillis);
                }
            }
            commit = this.localEditor.commit();
        }
        if (this.localPrefs != null && this.mContext != null) {
            // Reopens the local store so later reads use the freshly committed data.
            this.localPrefs = this.mContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        }
        String externalStorageState = null;
        try {
            externalStorageState = Environment.getExternalStorageState();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!StringUtils.isEmpty(externalStorageState)) {
            if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
                if (this.externalPrefs == null) {
                    // If the external store was not open at construction but storage is now
                    // mounted, it is opened here. Local is copied outward in normal mode, external
                    // inward in dual mode. A new editor is created but not committed in this call.
                    final ExternalStoreFactory factory = this.openExternalFactory(this.externalDirName);
                    if (factory != null) {
                        this.externalPrefs = factory.getStore(this.prefsName, Context.MODE_PRIVATE);
                        if (!this.dualTimestamp) {
                            this.copyToExternal(this.localPrefs, this.externalPrefs);
                        }
                        else {
                            this.copyToLocal(this.externalPrefs, this.localPrefs);
                        }
                        this.externalEditor = this.externalPrefs.edit();
                    }
                }
                else if (this.externalEditor != null && !this.externalEditor.commit()) {
                    commit = false;
                }
            }
            // After committing, the external store is reopened from the factory when storage is
            // mounted, or read-only with a store already open.
            if (externalStorageState.equals(Environment.MEDIA_MOUNTED) || (externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && this.externalPrefs != null)) {
                try {
                    if (this.externalFactory != null) {
                        this.externalPrefs = this.externalFactory.getStore(this.prefsName, Context.MODE_PRIVATE);
                    }
                }
                catch (Exception ex) {}
            }
        }
        return commit;
    }
    
    /**
     * Missing keys give "". A local value that StringUtils.isEmpty rejects falls through to the
     * external store: local "" with external "abc" returns "abc". flushExternal runs first and may
     * commit pending edits.
     */
    public String getString(final String key) {
        this.flushExternal();
        if (this.localPrefs != null) {
            final String value = this.localPrefs.getString(key, "");
            if (!StringUtils.isEmpty(value)) {
                return value;
            }
        }
        return (this.externalPrefs != null) ? this.externalPrefs.getString(key, "") : "";
    }
}
