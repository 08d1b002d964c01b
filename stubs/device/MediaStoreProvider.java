/*
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks. Rows keep
 * the values they were inserted with plus _id and _data: a row inserted without _data gets a new
 * file under external storage's DCIM/Camera, and one inserted with _data takes a picture already
 * on disk. query returns the asked columns for all rows or for one row's URI; openFile opens the
 * row's file; getType gives the collection's type, so ACTION_PICK resolves. Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    private static final String ID = MediaStore.Images.Media._ID;
    private static final String DATA = MediaStore.Images.Media.DATA;

    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        long id = nextId++;
        if (!row.containsKey(DATA)) {
            File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
            dir.mkdirs();
            row.put(DATA, new File(dir, id + ".jpg").getPath());
        }
        row.put(ID, id);
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] columns = projection != null ? projection : new String[] { ID, DATA };
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rowsOf(uri)) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Collection<ContentValues> row = rowsOf(uri);
        if (row.size() != 1) throw new FileNotFoundException(uri.toString());
        File file = new File(row.iterator().next().getAsString(DATA));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** The row id that a URI ends in, or null for the collection. */
    private static Long rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.valueOf(last) : null;
    }

    /** One row for a URI that ends in a row's id, else every row. */
    private Collection<ContentValues> rowsOf(Uri uri) {
        Long id = rowId(uri);
        if (id == null) return rows.values();
        ContentValues row = rows.get(id);
        return row == null ? Collections.<ContentValues>emptyList() : Collections.singletonList(row);
    }

    /** As on the device: the collection is a directory of images, a row has its mime_type. */
    @Override
    public String getType(Uri uri) {
        if (rowId(uri) == null) return "vnd.android.cursor.dir/image";
        Collection<ContentValues> row = rowsOf(uri);
        return row.isEmpty() ? null : row.iterator().next().getAsString(MediaStore.Images.Media.MIME_TYPE);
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
