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
    private boolean dualTimestamp;
    private boolean externalWritable;
    private boolean externalAvailable;
    private ExternalStore externalPrefs;
    private String externalDirName;
    private SharedPreferences.Editor localEditor;
    private ExternalStore.ExternalEditor externalEditor;
    private String prefsName;
    private Context mContext;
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
        long long1;
        if (mContext != null) {
            long1 = (this.localPrefs = mContext.getSharedPreferences(prefsName, 0)).getLong("t", 0L);
        }
        else {
            long1 = 0L;
        }
        String externalStorageState = null;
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
        else if (externalStorageState.equals("mounted")) {
            this.externalWritable = true;
            this.externalAvailable = true;
        }
        else if (externalStorageState.equals("mounted_ro")) {
            this.externalAvailable = true;
            this.externalWritable = false;
        }
        else {
            this.externalWritable = false;
            this.externalAvailable = false;
        }
        long long2 = 0L;
        if ((this.externalAvailable || this.externalWritable) && mContext != null && !StringUtils.isEmpty(externalDirName)) {
            final ExternalStoreFactory openExternalFactory = this.openExternalFactory(externalDirName);
            this.externalFactory = openExternalFactory;
            if (openExternalFactory != null) {
                boolean opened = false;
                try {
                    this.externalPrefs = openExternalFactory.getStore(prefsName, 0);
                    long2 = this.externalPrefs.getLong("t", 0L);
                    opened = true;
                }
                catch (Exception ex) {}
                if (opened) {
                    // Copy the newer of the two stores over the older one
                    if (!dualTimestamp) {
                        try {
                            if (long1 > long2) {
                                this.copyToExternal(this.localPrefs, this.externalPrefs);
                                this.externalPrefs = this.externalFactory.getStore(prefsName, 0);
                            }
                            else if (long1 < long2) {
                                this.copyToLocal(this.externalPrefs, this.localPrefs);
                                this.localPrefs = mContext.getSharedPreferences(prefsName, 0);
                            }
                            else if (long1 == long2) {
                                this.copyToExternal(this.localPrefs, this.externalPrefs);
                                this.externalPrefs = this.externalFactory.getStore(prefsName, 0);
                            }
                        }
                        catch (Exception ex) {}
                    }
                    else {
                        try {
                            long1 = this.localPrefs.getLong("t2", 0L);
                            long2 = this.externalPrefs.getLong("t2", 0L);
                            if (long1 < long2 && long1 > 0L) {
                                this.copyToExternal(this.localPrefs, this.externalPrefs);
                                this.externalPrefs = this.externalFactory.getStore(prefsName, 0);
                            }
                            else if (long1 > long2 && long2 > 0L) {
                                this.copyToLocal(this.externalPrefs, this.localPrefs);
                                this.localPrefs = mContext.getSharedPreferences(prefsName, 0);
                            }
                            else if (long1 == 0L && long2 > 0L) {
                                this.copyToLocal(this.externalPrefs, this.localPrefs);
                                this.localPrefs = mContext.getSharedPreferences(prefsName, 0);
                            }
                            else if (long2 == 0L && long1 > 0L) {
                                this.copyToExternal(this.localPrefs, this.externalPrefs);
                                this.externalPrefs = this.externalFactory.getStore(prefsName, 0);
                            }
                            else if (long1 == long2) {
                                this.copyToExternal(this.localPrefs, this.externalPrefs);
                                this.externalPrefs = this.externalFactory.getStore(prefsName, 0);
                            }
                        }
                        catch (Exception ex) {}
                    }
                }
            }
        }
        if (long1 != long2 || (long1 == 0L && long2 == 0L)) {
            final long currentTimeMillis = System.currentTimeMillis();
            if (!this.dualTimestamp || (this.dualTimestamp && long1 == 0L && long2 == 0L)) {
                final SharedPreferences localPrefs = this.localPrefs;
                if (localPrefs != null) {
                    final SharedPreferences.Editor edit = localPrefs.edit();
                    edit.putLong("t2", currentTimeMillis);
                    edit.commit();
                }
                try {
                    if (this.externalPrefs != null) {
                        final ExternalStore.ExternalEditor edit2 = this.externalPrefs.edit();
                        edit2.putLong("t2", currentTimeMillis);
                        edit2.commit();
                    }
                }
                catch (Exception ex2) {}
            }
        }
    }
    
    private ExternalStoreFactory openExternalFactory(final String s) {
        final File externalDir = this.getExternalDir(s);
        if (externalDir == null) {
            return null;
        }
        this.externalFactory = new ExternalStoreFactory(externalDir.getAbsolutePath());
        return this.externalFactory;
    }
    
    private File getExternalDir(final String s) {
        final File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory != null) {
            final File file = new File(String.format("%s%s%s", externalStorageDirectory.getAbsolutePath(), File.separator, s));
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        }
        return null;
    }
    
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
        for (final Map.Entry entry : sharedPreferences.getAll().entrySet()) {
            final Object key = entry.getKey();
            final Object value = entry.getValue();
            if (value instanceof String) {
                edit.putString((String) key, (String)value);
            }
            else if (value instanceof Integer) {
                edit.putInt((String)key, (int)value);
            }
            else if (value instanceof Long) {
                edit.putLong((String)key, (long)value);
            }
            else if (value instanceof Float) {
                edit.putFloat((String)key, (float)value);
            }
            else {
                if (!(value instanceof Boolean)) {
                    continue;
                }
                edit.putBoolean((String)key, (boolean)value);
            }
        }
        edit.commit();
    }
    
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
        for (final Map.Entry entry : externalStore.getAll().entrySet()) {
            final Object key = entry.getKey();
            final Object value = entry.getValue();
            if (value instanceof String) {
                edit.putString((String) key, (String)value);
            }
            else if (value instanceof Integer) {
                edit.putInt((String)key, (int)value);
            }
            else if (value instanceof Long) {
                edit.putLong((String)key, (long)value);
            }
            else if (value instanceof Float) {
                edit.putFloat((String)key, (float)value);
            }
            else {
                if (!(value instanceof Boolean)) {
                    continue;
                }
                edit.putBoolean((String)key, (boolean)value);
            }
        }
        edit.commit();
    }
    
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
        if (this.externalWritable && this.externalEditor == null && this.externalPrefs != null) {
            this.externalEditor = this.externalPrefs.edit();
        }
        this.flushExternal();
    }
    
    public void putString(final String s, final String s2) {
        if (StringUtils.isEmpty(s)) {
            return;
        }
        if (s.equals("t")) {
            return;
        }
        this.prepareEditors();
        if (this.localEditor != null) {
            this.localEditor.putString(s, s2);
        }
        if (this.externalEditor != null) {
            this.externalEditor.putString(s, s2);
        }
    }
    
    public void remove(final String s) {
        if (StringUtils.isEmpty(s)) {
            return;
        }
        if (s.equals("t")) {
            return;
        }
        this.prepareEditors();
        if (this.localEditor != null) {
            this.localEditor.remove(s);
        }
        if (this.externalEditor != null) {
            this.externalEditor.remove(s);
        }
    }
    
    public boolean commit() {
        boolean commit = true;
        final long currentTimeMillis = System.currentTimeMillis();
        if (this.localEditor != null) {
            if (!this.dualTimestamp && this.localPrefs != null) {
                this.localEditor.putLong("t", currentTimeMillis);
                if (this.externalEditor != null) {
                    this.externalEditor.putLong("t", currentTimeMillis);
                }
            }
            commit = this.localEditor.commit();
        }
        if (this.localPrefs != null && this.mContext != null) {
            this.localPrefs = this.mContext.getSharedPreferences(this.prefsName, 0);
        }
        String externalStorageState = null;
        try {
            externalStorageState = Environment.getExternalStorageState();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!StringUtils.isEmpty(externalStorageState)) {
            if (externalStorageState.equals("mounted")) {
                if (this.externalPrefs == null) {
                    final ExternalStoreFactory openExternalFactory = this.openExternalFactory(this.externalDirName);
                    if (openExternalFactory != null) {
                        this.externalPrefs = openExternalFactory.getStore(this.prefsName, 0);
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
            if (externalStorageState.equals("mounted") || (externalStorageState.equals("mounted_ro") && this.externalPrefs != null)) {
                try {
                    if (this.externalFactory != null) {
                        this.externalPrefs = this.externalFactory.getStore(this.prefsName, 0);
                    }
                }
                catch (Exception ex2) {}
            }
        }
        return commit;
    }
    
    public String getString(final String s) {
        this.flushExternal();
        if (this.localPrefs != null) {
            final String string = this.localPrefs.getString(s, "");
            if (!StringUtils.isEmpty(string)) {
                return string;
            }
        }
        return (this.externalPrefs != null) ? this.externalPrefs.getString(s, "") : "";
    }
}
